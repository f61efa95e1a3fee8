/*
 * Helpers over org.json for the app's response envelope. They tolerate missing or malformed input:
 * parse never throws, getFlag reads the status as a string, and the getters return null instead of
 * throwing for missing keys, wrong types or guarded null inputs.
 */
package common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回格式：{"flag":1,"msg":{"text":"..."},"data":...}
 */
public class JsonUtil {

	public static JSONObject parse(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			// Malformed text yields an empty object, so getFlag then reports 0 and callers take
			// their failure branch.
			return new JSONObject();
		}
	}

	public static String getFlag(JSONObject json) {
		// Numeric 1 and string "1" both read as "1", so callers compare against the string.
		return json.optString("flag", "0");
	}

	public static String getMessage(JSONObject json) {
		return getString(json.optJSONObject("msg"), "text");
	}

	public static JSONObject getData(JSONObject json) {
		return json.optJSONObject("data");
	}

	public static JSONArray getDataArray(JSONObject json) {
		return json.optJSONArray("data");
	}

	public static JSONObject getObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static JSONArray getArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	public static JSONObject getObjectAt(JSONArray array, int index) {
		return array.optJSONObject(index);
	}

	public static String getString(JSONObject json, String key) {
		// Both an explicit JSON null and a missing key give null, instead of optString's "null"
		// text or empty string.
		return json == null || json.isNull(key) ? null : json.optString(key);
	}

	public static String[] getValues(JSONObject json, String[] keys) {
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			values[i] = getString(json, keys[i]);
		return values;
	}

	public static String[] getValuesAt(JSONArray array, String[] keys, int index) {
		return getValues(getObjectAt(array, index), keys);
	}
}
