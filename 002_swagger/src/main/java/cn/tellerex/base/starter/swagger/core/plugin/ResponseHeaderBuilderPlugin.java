/*
 * Collects the response headers declared in @ApiOperation.responseHeaders and in a standalone
 * @ResponseHeader on the handler. It attaches them to one response message for the operation's
 * status code. Headers are keyed by name and the standalone annotation is read last, so it
 * replaces an entry of the same name. Only the Swagger 2 documentation type is supported.
 */
package cn.tellerex.base.starter.swagger.core.plugin;

import cn.tellerex.base.starter.swagger.constant.ModelRefEnums;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ResponseHeader;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import springfox.documentation.builders.ResponseMessageBuilder;
import springfox.documentation.service.Header;
import springfox.documentation.service.ResponseMessage;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.OperationBuilderPlugin;
import springfox.documentation.spi.service.contexts.OperationContext;

/**
 * show response headers
 */
public class ResponseHeaderBuilderPlugin implements OperationBuilderPlugin {

	private static final Logger log = LoggerFactory.getLogger(ResponseHeaderBuilderPlugin.class);

	@Override
	public void apply(OperationContext context) {
		// An empty set is passed when there is no @ApiOperation or no header with a name.
		context.operationBuilder().responseMessages(read(context));
	}

	@Override
	public boolean supports(DocumentationType documentationType) {
		return DocumentationType.SWAGGER_2 == documentationType;
	}

	private Set<ResponseMessage> read(OperationContext context) {
		Optional<ApiOperation> apiOperationOptional = context.findAnnotation(ApiOperation.class);
		Set<ResponseMessage> responseMessages = Sets.newHashSet();
		if (apiOperationOptional.isPresent()) {
			ApiOperation apiOperation = apiOperationOptional.get();
			Map<String, Header> headerWithDescriptions = Maps.newLinkedHashMap();
			if (ArrayUtils.isNotEmpty(apiOperation.responseHeaders())) {
				for (ResponseHeader responseHeader : apiOperation.responseHeaders()) {
					buildHeader(apiOperation, headerWithDescriptions, responseHeader);
				}
			}
			Optional<ResponseHeader> responseHeaderOptional = context.findAnnotation(ResponseHeader.class);
			if (responseHeaderOptional.isPresent()) {
				ResponseHeader responseHeader = responseHeaderOptional.get();
				buildHeader(apiOperation, headerWithDescriptions, responseHeader);
			}
			// A single message uses apiOperation.code() as its status. When no named header was
			// found, no message is added and the returned set stays empty.
			if (!headerWithDescriptions.isEmpty()) {
				responseMessages.add(
						new ResponseMessageBuilder()
								.code(apiOperation.code())
								.headersWithDescription(headerWithDescriptions)
								.build());
			}
		}
		return responseMessages;
	}

	private void buildHeader(final ApiOperation apiOperation, final Map<String, Header> headerWithDescriptions, final ResponseHeader responseHeader) {
		// An empty name, as in the annotation's default, is skipped, so unset entries never become
		// headers.
		if (StringUtils.isNotEmpty(responseHeader.name())) {
			if (log.isTraceEnabled()) {
				log.trace("Build response {} for {}", responseHeader, apiOperation);
			}
			// The header type comes from ModelRefEnums.parse on response(). For example, Long
			// gives "Long", Integer gives "int", and Void or String gives "String".
			Header header = new Header(responseHeader.name(), responseHeader.description(),
					ModelRefEnums.parse(responseHeader.response()).getModelRef());
			headerWithDescriptions.put(responseHeader.name(), header);
		}
	}
}
