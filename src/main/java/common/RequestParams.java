/*
 * Builds an ordered parameter map: the url first under URL, then key/value pairs by index; a key
 * "url" overwrites it.
 */
package common;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	public static final String URL = "url";

	public static Map<String, Object> build(String url, String[] keys,
			String[] values) {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put(URL, url);
		for (int i = 0; i < keys.length; i++)
			params.put(keys[i], values[i]);
		return params;
	}
}
