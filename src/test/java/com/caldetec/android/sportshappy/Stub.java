/*
 * Base class of the Robolectric tests. Before each test it starts a fresh StubServer and signs in
 * the coach by writing uid and role into UserSession's preferences, and it stops the server
 * afterwards. Its helpers wait on the main looper, check that an image got a bitmap, send a drag
 * gesture and collect visible texts.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldetec.android.sportshappy.utils.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Each test gets the stub server and the seed coach signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class Stub {

	static final String COACH = "1001";
	static final String STUDENT = "2001";

	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
		signIn(COACH, 2);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static void signIn(String uid, int role) {
		UserSession.prefs(RuntimeEnvironment.getApplication()).edit()
				.putString("uid", uid).putInt("role", role).commit();
	}

	/** Idles the main looper until done, or about ten seconds. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Returns without failing on timeout, so callers must assert afterwards.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The real sleep gives the stub server's threads time to answer between idles of the
			// main looper.
			Thread.sleep(50);
		}
	}

	static void loaded(View image) throws InterruptedException {
		idleUntil(() -> ((ImageView) image).getDrawable() instanceof BitmapDrawable);
		// The assert turns a wait that timed out into a failure.
		assertTrue(((ImageView) image).getDrawable() instanceof BitmapDrawable);
	}

	static void drag(View view, float fromY, float toY) {
		// All three events share one down time, so views see a single gesture: down, a move 100 ms
		// later, and up at 200 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	/** The texts of the shown views, in order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// A view that is not VISIBLE is skipped along with all its children, and empty texts are
		// left out.
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}
}
