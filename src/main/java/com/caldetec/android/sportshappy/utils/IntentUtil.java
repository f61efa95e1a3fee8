/*
 * Starts the given intent from the given activity with no extra handling.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.content.Intent;

public class IntentUtil {

	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
