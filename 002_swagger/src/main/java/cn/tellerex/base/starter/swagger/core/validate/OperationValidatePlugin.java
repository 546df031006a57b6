/*
 * Checks each documented handler method for @ApiOperation with a non-blank summary (value) and
 * non-blank notes. Each message is keyed by the HTTP method and the mapping pattern, and is passed
 * to the shared SwaggerValidateReporter instead of being thrown. A method without the annotation
 * produces one message and no further checks.
 */
package cn.tellerex.base.starter.swagger.core.validate;

import com.google.common.base.Optional;

import io.swagger.annotations.ApiOperation;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.OperationBuilderPlugin;
import springfox.documentation.spi.service.contexts.OperationContext;

/**
 * 对 API Operation 进行验证
 */
@Order(Ordered.HIGHEST_PRECEDENCE + 2100)

public class OperationValidatePlugin implements OperationBuilderPlugin {
    private static final Logger log = LoggerFactory.getLogger(OperationValidatePlugin.class);
    @Autowired
    private SwaggerValidateReporter swaggerValidateReporter;

    @Override
    public void apply(OperationContext context) {
        Optional<ApiOperation> apiOperationOptional = context.findAnnotation(ApiOperation.class);
        // Reads like "GET /users/{id}" and identifies the operation in each message.
        String operationId = context.httpMethod() + " " + context.requestMappingPattern();
        if (apiOperationOptional.isPresent()) {
            ApiOperation apiOperation = apiOperationOptional.get();
            // Value and notes are checked separately, so an annotation missing both yields two
            // messages.
            if(StringUtils.isBlank(apiOperation.value())){
                String errorMessage = String.format("Operation:'%s' 缺失方法简介: @ApiOperation#value, Api Operation 强制要求填写简介 ",
                        operationId);
                swaggerValidateReporter.addMessage(errorMessage);
            }
            if(StringUtils.isBlank(apiOperation.notes())){
                String errorMessage = String.format("Operation:'%s' 缺失方法详细描述: @ApiOperation#notes, Api Operation 强制要求填写详细描述 ",
                        operationId);
                swaggerValidateReporter.addMessage(errorMessage);
            }
        } else {
            String errorMessage = String.format("Operation:'%s' 缺失 @Operation 注解, 所有 MVC 方法 强制要求打 @io.swagger.annotations.Operation 注解",
                    operationId);
            swaggerValidateReporter.addMessage(errorMessage);
        }


    }

    @Override
    public boolean supports(DocumentationType documentationType) {
        // Returning true applies the check to every documentation type.
        return true;
    }
}
