package cn.tellerex.common.utils;

public final class ValueUtils {

	private ValueUtils() {
	}

	/**
	 * The value, or defaultValue when the value is null.
	 */
	public static <T> T getValue(T value, T defaultValue) {
		return value == null ? defaultValue : value;
	}
}
