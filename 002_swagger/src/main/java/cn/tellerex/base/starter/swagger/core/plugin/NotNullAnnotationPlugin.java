/*
 * Marks a model property as required and not allowing empty values when @NotNull is found on the
 * bean property or, failing that, on its field. Otherwise the builder is left as earlier plugins
 * set it. The plugin applies to every documentation type.
 */
package cn.tellerex.base.starter.swagger.core.plugin;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;

import javax.validation.constraints.NotNull;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

import springfox.bean.validators.plugins.Validators;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.schema.ModelPropertyBuilderPlugin;
import springfox.documentation.spi.schema.contexts.ModelPropertyContext;

/**
 * 将{@link javax.validation.constraints.NotNull} 写入到文档中
 */
@Order(Ordered.HIGHEST_PRECEDENCE + 2000)
public class NotNullAnnotationPlugin implements ModelPropertyBuilderPlugin {

    @Override
    public boolean supports(DocumentationType documentationType) {
        return true;
    }

    @Override
    public void apply(ModelPropertyContext context) {
        Optional<NotNull> notNull = extractNotNullAnnotation(context);
        if (notNull.isPresent()) {
            // Inside this branch notNull.isPresent() is always true, so required is set to true.
            context.getBuilder().required(notNull.isPresent()).allowEmptyValue(false);
        }
    }

    @VisibleForTesting
    Optional<NotNull> extractNotNullAnnotation(ModelPropertyContext context) {
        return Validators.annotationFromBean(context, NotNull.class)
                .or(Validators.annotationFromField(context, NotNull.class));
    }
}
