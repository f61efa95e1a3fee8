package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class NotifyActivityTest extends Stub {

	private NotifyActivity activity;
	private PullToRefreshListView pull;
	private ListView list;

	private void open() throws Exception {
		activity = Robolectric.buildActivity(NotifyActivity.class).setup().get();
		pull = activity.findViewById(R.id.notify_listView);
		list = pull.getRefreshableView();
		idleUntil(() -> activity.isLoaded());
	}

	private String title(int position) {
		return (String) ((Map<?, ?>) list.getAdapter().getItem(position)).get("title");
	}

	@Test
	public void openingLoadsPageOneAndPullingUpAddsPageTwo() throws Exception {
		open();
		assertEquals(15, list.getCount());
		assertEquals("通知18", title(0));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.caldetec.android.sportshappy.NOTIFY_READ".equals(i.getAction())));
		list.setSelection(14);
		idleUntil(() -> list.getLastVisiblePosition() == 14);
		drag(pull, 400, 100);
		idleUntil(() -> list.getCount() == 17);
		assertEquals("通知3", title(14));
		assertEquals("通知1", title(16));
	}

	@Test
	public void backIsOkOnlyWhenNotificationsWereLoaded() throws Exception {
		open();
		activity.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		signIn("9999", 2);
		open();
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
