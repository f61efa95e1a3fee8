/*
 * Pairs keys with values by index into a HashMap; a repeated key keeps the last value.
 */
package common;

import java.util.HashMap;
import java.util.Map;

public class MapUtil {

	public static Map<String, Object> toMap(String[] keys, Object[] values) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < keys.length; i++)
			map.put(keys[i], values[i]);
		return map;
	}
}
