/*
 * Marks a model property as not allowing empty values when it carries @NotBlank, or @RequestParam
 * with required=true. Each annotation is looked up on the bean property first and then on the
 * field. Only @NotBlank also sets required to true; when neither annotation condition holds, the
 * builder is left unchanged.
 */
package cn.tellerex.base.starter.swagger.core.plugin;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;

import javax.validation.constraints.NotBlank;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.bind.annotation.RequestParam;

import springfox.bean.validators.plugins.Validators;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.schema.ModelPropertyBuilderPlugin;
import springfox.documentation.spi.schema.contexts.ModelPropertyContext;

/**
 * 将{@link javax.validation.constraints.NotBlank} 写入到文档中
 */
@Order(Ordered.HIGHEST_PRECEDENCE + 2000)
public class NotBlankAnnotationPlugin implements ModelPropertyBuilderPlugin{

    @Override
    public boolean supports(DocumentationType documentationType) {
        return true;
    }

    @Override
    public void apply(ModelPropertyContext context) {
        Optional<NotBlank> notBlank = extractNotBlankAnnotation(context);
        //request param
        Optional<RequestParam> requestParam = extractRequestParamAnnotation(context);
        // 如果类有@NotBlank注解，或者有@RequestParam注解，判断required属性
        boolean isRequired = notBlank.isPresent() || (requestParam.isPresent() && requestParam.get().required());
        // Example: @RequestParam(required = true) without @NotBlank gives required(false) and
        // allowEmptyValue(false). @NotBlank alone gives required(true) and allowEmptyValue(false).
        if(isRequired){
            context.getBuilder().required(notBlank.isPresent()).allowEmptyValue(false);
        }
    }

    @VisibleForTesting
    Optional<NotBlank> extractNotBlankAnnotation(ModelPropertyContext context) {
        // The argument to or(...) is evaluated eagerly, so both lookups always run; the bean-level
        // result wins when it is present.
        return Validators.annotationFromBean(context, NotBlank.class)
                .or(Validators.annotationFromField(context, NotBlank.class));
    }

    @VisibleForTesting
    Optional<RequestParam> extractRequestParamAnnotation(ModelPropertyContext context) {
        return Validators.annotationFromBean(context, RequestParam.class)
                .or(Validators.annotationFromField(context, RequestParam.class));
    }
}
