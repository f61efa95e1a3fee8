/*
 * Reads the stored user role from the session preferences; returns 0 when none is saved.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;

public class RoleUtil {

	public static int getRole(Context context) {
		return UserSession.prefs(context).getInt("role", 0);
	}
}
