/*
 * Validates the parameters and return type of each request-mapped method. Each parameter gets one
 * of three checks: @ApiParam goes to ApiValidator.validateApiParam, and a @RequestBody or
 * @ApiModel-typed parameter goes to validateApiModel. Anything else must carry @ApiIgnore, or a
 * message is reported. Every parameter not marked @ApiIgnore is then also validated as a model,
 * and the return type always is. All findings go to the shared SwaggerValidateReporter.
 */
package cn.tellerex.base.starter.swagger.core.validate;

import com.fasterxml.classmate.ResolvedType;
import com.google.common.base.Optional;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiParam;

import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMethod;

import springfox.documentation.annotations.ApiIgnore;
import springfox.documentation.service.ResolvedMethodParameter;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.OperationModelsProviderPlugin;
import springfox.documentation.spi.service.contexts.RequestMappingContext;

/**
 * 对 API Operation 进行验证
 * <p>
 * 用于验证 API Operation 中的 Models
 */
@Order(Ordered.HIGHEST_PRECEDENCE + 2100)
public class OperationModelsValidatePlugin implements OperationModelsProviderPlugin {
    private static final Logger log = LoggerFactory.getLogger(OperationModelsValidatePlugin.class);

    @Autowired
    private ApiValidator apiValidator;
    @Autowired
    private SwaggerValidateReporter swaggerValidateReporter;

    @Override
    public void apply(RequestMappingContext context) {
        // Several URL patterns of one mapping are joined with "  || ", so a message names all of
        // them.
        String requestUrls = StringUtils.join(context.getPatternsCondition().getPatterns(), "  || ");
        Set<RequestMethod> httpMethods = context.getMethodsCondition();
        String methodId = " of " + httpMethods + " " + requestUrls;
        for (ResolvedMethodParameter resolvedMethodParameter : context.getParameters()) {
            // The id reads like "id of [GET] /users/{id}", tying each message to a parameter and
            // its endpoint.
            String paramId = resolvedMethodParameter.defaultName().get() + methodId;
            ResolvedType parameterType = resolvedMethodParameter.getParameterType();

            /**
             * 首先判断当前参数，有没有加@ApiParam注解
             */
            Optional<ApiParam> apiParamOptional = resolvedMethodParameter.findAnnotation(ApiParam.class);
            // @ApiParam takes precedence, so a @RequestBody parameter that also carries it gets
            // the parameter check in this branch rather than the model one.
            if (apiParamOptional.isPresent()) {
                apiValidator.validateApiParam(paramId, parameterType, apiParamOptional.get());
            } else if (resolvedMethodParameter.hasParameterAnnotation(RequestBody.class) || parameterType.getErasedType().getAnnotation(ApiModel.class) != null) {
                /*
                  如果没有发现@ApiParam，那么带@RequestBody或类型上有@ApiModel的参数按Model进行校验
                 */
                apiValidator.validateApiModel(parameterType);

            } else {
                /*******************************************************
                 * 解析不到任何合理的参数定义,强制要求这个参数添加@ApiIgnore
                 *
                 *******************************************************/
                if (resolvedMethodParameter.hasParameterAnnotation(ApiIgnore.class) == false) {
                    // Reached only when none of @ApiParam, @RequestBody or an @ApiModel type
                    // applies; @ApiIgnore suppresses the message.
                    String errorMessage = String.format("Parameter %s 缺失 @ApiParam 注解, 所有 API Parameter 强制要求打 @io.swagger.annotations.ApiParam 注解, 如果不需要由前端传递，可以打上`@ApiIgnore`注解",
                            paramId);
                    swaggerValidateReporter.addMessage(errorMessage);
                }
            }
            // Every parameter type, except an @ApiIgnore one, is also checked as a model whichever
            // branch ran. Repeated messages collapse in the reporter's set.
            if (resolvedMethodParameter.hasParameterAnnotation(ApiIgnore.class) == false) {
                apiValidator.validateApiModel(parameterType);
            }

        }
        // The return type is validated with no annotation test, so for a List<OrderDto> return
        // OrderDto must meet the model rules.
        apiValidator.validateApiModel(context.getReturnType());
    }

    @Override
    public boolean supports(DocumentationType documentationType) {
        return true;
    }
}
