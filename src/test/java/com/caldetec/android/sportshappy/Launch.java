/*
 * Builds one screen against the stub server and prints its visible texts. System properties pick
 * the activity (NotifyActivity by default) and the uid, and role 1 signs in the student. It idles
 * about three seconds before printing.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start example (not a test): see README's Start. */
public class Launch extends Stub {

	@Test
	public void launch() throws Exception {
		if ("1".equals(System.getProperty("role")))
			signIn(STUDENT, 1);
		Class<?> screen = Class.forName(getClass().getPackage().getName() + "."
				+ System.getProperty("activity", "NotifyActivity"));
		Intent intent = new Intent().putExtra("uid", System.getProperty("uid", STUDENT));
		Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent)
				.setup().get();
		long loaded = System.currentTimeMillis() + 3000;
		idleUntil(() -> System.currentTimeMillis() > loaded);
		System.out.println(String.join("\n", texts(activity.getWindow().getDecorView())));
	}
}
