/*
 * Contract that pairs an array of HTTP request methods with the response messages supplied for
 * them.
 */
package cn.tellerex.base.starter.swagger.core;

import java.util.List;

import org.springframework.web.bind.annotation.RequestMethod;

import springfox.documentation.service.ResponseMessage;

/**
 * 公共响应参数构建
 */
public interface GlobalResponseMessagesBuilder {

	RequestMethod[] getRequestMethod();

	List<ResponseMessage> getResponseMessages();
}
