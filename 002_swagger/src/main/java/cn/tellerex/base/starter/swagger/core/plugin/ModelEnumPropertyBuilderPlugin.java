/*
 * Rewrites the documented description of each model property whose raw type is an enum, appending
 * the JSON form of the constant map from the base class. Properties without a bean definition, or
 * whose type is not an enum, are left unchanged. The new text has the form "<description>,
 * <json>", and the plugin applies to every documentation type.
 */
package cn.tellerex.base.starter.swagger.core.plugin;

import cn.tellerex.common.utils.JsonUtils;

import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;
import com.google.common.base.Optional;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.schema.ModelPropertyBuilderPlugin;
import springfox.documentation.spi.schema.contexts.ModelPropertyContext;

/**
 * 枚举 entity swagger2 描述美化插件
 */
@Order(Ordered.HIGHEST_PRECEDENCE + 2000)
public class ModelEnumPropertyBuilderPlugin extends AbstractEnumBuilderPlugin implements ModelPropertyBuilderPlugin {

    private static final Logger log = LoggerFactory.getLogger(ModelEnumPropertyBuilderPlugin.class);

    @Override
    public void apply(ModelPropertyContext context) {
        // An absent definition means there is no bean property to inspect, so the builder is left
        // untouched.
        Optional<BeanPropertyDefinition> definitionOptional = context.getBeanPropertyDefinition();
        if (definitionOptional.isPresent()) {
            BeanPropertyDefinition propertyDefinition = definitionOptional.get();
            if (!propertyDefinition.getRawPrimaryType().isEnum()) {
                return;
            }
            Class<?> enumClass = propertyDefinition.getRawPrimaryType();
            Map<String, Object> enumDescriptionMap = this.getEnumDescriptionMap(enumClass);

            String description;
            // Description source, in order: a non-blank @ApiModelProperty value on the field (on the
            // accessor when there is no field), then a non-blank @ApiModel description on the enum
            // class, then the property name.
            ApiModelProperty apiModelProperty = propertyDefinition.getField() != null
                    ? propertyDefinition.getField().getAnnotated().getAnnotation(ApiModelProperty.class)
                    : propertyDefinition.getPrimaryMember().getAnnotation(ApiModelProperty.class);
            if (apiModelProperty != null && StringUtils.isNotBlank(apiModelProperty.value())) {
                description = apiModelProperty.value();
            } else {
                ApiModel annotation = enumClass.getAnnotation(ApiModel.class);
                description = (annotation != null && !StringUtils.isBlank(annotation.description())) ? annotation.description() : propertyDefinition.getName();
            }
            // Example: a field status with @ApiModelProperty("state"), whose enum constants ON and
            // OFF are annotated with the values "on" and "off", gives: state,
            // {"ON":"on","OFF":"off"}.
            context.getBuilder().description(description + ", " + JsonUtils.obj2Json(enumDescriptionMap));
        }

    }

    @Override
    public boolean supports(DocumentationType documentationType) {
        return true;
    }
}
