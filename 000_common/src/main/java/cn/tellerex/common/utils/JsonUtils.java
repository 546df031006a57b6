/*
 * Converts between Java objects and JSON text through one shared Jackson ObjectMapper, and
 * rethrows Jackson's checked processing errors as unchecked IllegalArgumentException so callers
 * need no try block.
 */
package cn.tellerex.common.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON 工具类; failures are thrown as IllegalArgumentException.
 */
public final class JsonUtils {

	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	private JsonUtils() {
	}

	public static String obj2Json(Object object) {
		try {
			return OBJECT_MAPPER.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Object json2Obj(String json) {
		try {
			// Reading into Object.class gives Jackson's untyped result, such as maps for JSON
			// objects and lists for arrays.
			return OBJECT_MAPPER.readValue(json, Object.class);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
