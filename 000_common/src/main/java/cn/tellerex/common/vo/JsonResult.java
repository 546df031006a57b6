/*
 * Immutable response envelope that holds a numeric code, a message and a payload; of() fills in
 * the success case with code 200 and message "success", and the getters expose the three fields
 * for serialization.
 */
package cn.tellerex.common.vo;

/**
 * 统一返回结构: {"code":…,"message":…,"data":…}
 */
public class JsonResult<T> {

	private final int code;

	private final String message;

	private final T data;

	public JsonResult(int code, String message, T data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	public static <T> JsonResult<T> of(T data) {
		return new JsonResult<>(200, "success", data);
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
