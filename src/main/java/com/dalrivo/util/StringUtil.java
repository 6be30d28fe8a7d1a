/*
 * Small string helpers: a literal split, and an emptiness test for several kinds of value.
 */
package com.dalrivo.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtil {

	public static List<String> split(String text, String separator) {
		// Pattern.quote takes the separator literally, and limit -1 keeps trailing empty parts:
		// split("a,b,", ",") gives a, b and an empty string. The returned list has a fixed size.
		return Arrays.asList(text.split(Pattern.quote(separator), -1));
	}

	/** True for null, "", an empty list and an empty JSONObject. */
	public static boolean isEmpty(Object value) {
		// Only these cases count; a blank " " or an empty JSONArray is not empty.
		return value == null || "".equals(value)
				|| value instanceof Collection && ((Collection<?>) value).isEmpty()
				|| value instanceof JSONObject && ((JSONObject) value).length() == 0;
	}
}
