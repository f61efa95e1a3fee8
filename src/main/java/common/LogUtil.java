/*
 * Logs a message at verbose level under the given tag.
 */
package common;

import android.util.Log;

public class LogUtil {

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}
}
