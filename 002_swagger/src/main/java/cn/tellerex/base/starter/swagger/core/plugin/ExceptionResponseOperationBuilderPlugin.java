/*
 * Springfox plugin that runs for every operation and every documentation type. It reads
 * ApiExceptionResponse from the handler method and from its controller class, and turns each
 * constant of each listed ExceptionType enum into a response message with that constant's code and
 * message. The collected set is handed to the operation builder; for example, Errors.NO_STOCK in
 * EnrichTest becomes response 4001 "no stock".
 */
package cn.tellerex.base.starter.swagger.core.plugin;

import cn.tellerex.base.starter.swagger.annotation.ApiExceptionResponse;
import cn.tellerex.common.exception.ExceptionType;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.util.Set;

import springfox.documentation.builders.ResponseMessageBuilder;
import springfox.documentation.service.ResponseMessage;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.OperationBuilderPlugin;
import springfox.documentation.spi.service.contexts.OperationContext;

/**
 * 将 {@link ApiExceptionResponse} 列出的异常写入到文档中: one response message per constant of each
 * listed enum, from the method and from its controller class.
 */
public class ExceptionResponseOperationBuilderPlugin implements OperationBuilderPlugin {

	@Override
	public void apply(OperationContext context) {
		Set<ResponseMessage> responseMessages = Sets.newHashSet();
		read(context.findAnnotation(ApiExceptionResponse.class), responseMessages);
		read(context.findControllerAnnotation(ApiExceptionResponse.class), responseMessages);
		context.operationBuilder().responseMessages(responseMessages);
	}

	private void read(Optional<ApiExceptionResponse> apiExceptionResponse, Set<ResponseMessage> responseMessages) {
		if (apiExceptionResponse.isPresent()) {
			for (Class<? extends ExceptionType> exceptionType : apiExceptionResponse.get().value()) {
				// Each listed type must be an enum, because getEnumConstants gives null for any
				// other class.
				for (ExceptionType exception : exceptionType.getEnumConstants()) {
					responseMessages.add(new ResponseMessageBuilder()
							.code(exception.getCode())
							.message(exception.getMessage())
							.build());
				}
			}
		}
	}

	@Override
	public boolean supports(DocumentationType documentationType) {
		return true;
	}
}
