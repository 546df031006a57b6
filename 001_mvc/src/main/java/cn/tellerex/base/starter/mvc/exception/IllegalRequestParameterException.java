package cn.tellerex.base.starter.mvc.exception;

import java.util.Map;

/**
 * 请求参数不合法: the message joins every problem, the details map each name to its message.
 */
public class IllegalRequestParameterException extends RuntimeException {

	private final Map<String, String> details;

	public IllegalRequestParameterException(String message, Map<String, String> details) {
		super(message);
		this.details = details;
	}

	public Map<String, String> getDetails() {
		return details;
	}
}
