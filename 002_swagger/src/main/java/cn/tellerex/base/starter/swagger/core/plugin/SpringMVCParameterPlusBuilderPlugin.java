/*
 * Sets the documented parameter type to query for every handler parameter that carries none of the
 * listed Spring MVC binding annotations. Parameters that do carry one keep whatever type earlier
 * plugins gave them. Its order value is one above that of the enum and validation plugins, and it
 * applies to every documentation type.
 */
package cn.tellerex.base.starter.swagger.core.plugin;

import cn.tellerex.base.starter.swagger.constant.ParameterTypeEnums;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.MatrixVariable;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.SessionAttribute;
import org.springframework.web.bind.annotation.SessionAttributes;

import springfox.documentation.service.ResolvedMethodParameter;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.ParameterBuilderPlugin;
import springfox.documentation.spi.service.contexts.ParameterContext;

/**
 * 按springMVC注解增强请求类型，未标注springMVC参数注解的参数标注为query类型
 */
@Order(Ordered.HIGHEST_PRECEDENCE + 2001)
public class SpringMVCParameterPlusBuilderPlugin extends AbstractEnumBuilderPlugin implements ParameterBuilderPlugin {

    @Override
    public void apply(ParameterContext context) {
        ResolvedMethodParameter methodParameter = context.resolvedMethodParameter();
        // @RequestParam is not in this list, so those parameters fall through and are set to
        // query, as are parameters with no annotation at all.
        if (methodParameter.hasParameterAnnotation(RequestBody.class) ||
                methodParameter.hasParameterAnnotation(RequestHeader.class) ||
                methodParameter.hasParameterAnnotation(PathVariable.class) ||
                methodParameter.hasParameterAnnotation(RequestPart.class) ||
                methodParameter.hasParameterAnnotation(MatrixVariable.class) ||
                methodParameter.hasParameterAnnotation(ModelAttribute.class) ||
                methodParameter.hasParameterAnnotation(RequestAttribute.class) ||
                methodParameter.hasParameterAnnotation(SessionAttribute.class) ||
                methodParameter.hasParameterAnnotation(SessionAttributes.class) ||
                methodParameter.hasParameterAnnotation(CookieValue.class)) {
            return;
        }

        // 默认query参数
        context.parameterBuilder().parameterType(ParameterTypeEnums.query.name());
    }

    @Override
    public boolean supports(DocumentationType documentationType) {
        return true;
    }
}
