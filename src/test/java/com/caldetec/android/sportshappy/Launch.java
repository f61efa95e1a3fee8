package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Start example, not a test: mvn -q test -Dtest=Launch -Dactivity=NotifyActivity
 * (-Duid=2001 for DropByStudent, -Drole=1 to sign the student in). Starts the stub server, signs a
 * seed user in, opens the screen and prints the texts it shows once it has loaded.
 */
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
