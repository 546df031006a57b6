package cn.tellerex.common.exception;

/**
 * Implemented by enums of error codes; each constant is one error.
 */
public interface ExceptionType {

	int getCode();

	String getMessage();
}
