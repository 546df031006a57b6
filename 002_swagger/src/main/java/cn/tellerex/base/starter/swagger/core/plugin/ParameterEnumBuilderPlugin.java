/*
 * Rewrites the description of each handler method parameter whose erased type is an enum,
 * appending the JSON form of the constant map from the base class. Non-enum parameters keep their
 * description whether or not they carry @ApiParam. The plugin applies to every documentation type.
 */
package cn.tellerex.base.starter.swagger.core.plugin;

import cn.tellerex.common.utils.JsonUtils;

import com.google.common.base.Optional;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiParam;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

import springfox.documentation.service.ResolvedMethodParameter;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.ParameterBuilderPlugin;
import springfox.documentation.spi.service.contexts.ParameterContext;

@Order(Ordered.HIGHEST_PRECEDENCE + 2000)
public class ParameterEnumBuilderPlugin extends AbstractEnumBuilderPlugin implements ParameterBuilderPlugin {

    @Override
    public void apply(ParameterContext parameterContext) {
        ResolvedMethodParameter methodParameter = parameterContext.resolvedMethodParameter();
        final Optional<ApiParam> apiParam = methodParameter.findAnnotation(ApiParam.class);
        // @ApiParam alone lets a non-enum parameter into this branch, so the isEnum check below is
        // still needed to filter it out.
        if (apiParam.isPresent() || methodParameter.getParameterType().getErasedType().isEnum()) {
            // Erasure means a generic parameter such as List<Status> yields List, which is not an
            // enum, so collections of enums get no constant map.
            Class<?> enumType = methodParameter.getParameterType().getErasedType();
            if (!enumType.isEnum()) {
                return;
            }
            Map<String, Object> extentClassInfo = this.getEnumDescriptionMap(enumType);
            // 枚举未标注@ApiModel时使用类名作为描述
            ApiModel apiModel = enumType.getAnnotation(ApiModel.class);
            // A non-blank @ApiParam value wins over a non-blank @ApiModel description, which wins
            // over the simple class name. Result example: "Status, {"ON":"on"}".
            String description = apiParam.isPresent() && StringUtils.isNotBlank(apiParam.get().value()) ? apiParam.get().value() :
                    (apiModel != null && StringUtils.isNotBlank(apiModel.description()) ? apiModel.description() : enumType.getSimpleName());
            parameterContext.parameterBuilder().description(description + ", " + JsonUtils.obj2Json(extentClassInfo));
        }
    }

    @Override
    public boolean supports(DocumentationType documentationType) {
        return true;
    }
}
