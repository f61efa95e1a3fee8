/*
 * Single access point to the private user preferences file. Its uid entry identifies the signed-in
 * user in API requests, and getUid returns an empty string when none is stored.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSession {

	public static final String PREFS = "user";

	public static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getUid(Context context) {
		return prefs(context).getString("uid", "");
	}
}
