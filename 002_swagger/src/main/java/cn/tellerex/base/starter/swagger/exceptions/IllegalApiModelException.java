/*
 * Unchecked exception whose message describes API documentation that breaks the required rules.
 */
package cn.tellerex.base.starter.swagger.exceptions;

/**
 * API 文档不符合规范
 */
public class IllegalApiModelException extends RuntimeException {

	public IllegalApiModelException(String message) {
		super(message);
	}
}
