package com.caldetec.android.sportshappy.utils;

import android.content.Context;

/**
 * 当前登录用户的角色
 */
public class RoleUtil {

	public static int getRole(Context context) {
		return UserSession.prefs(context).getInt("role", 0);
	}
}
