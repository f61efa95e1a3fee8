/*
 * Robolectric tests of NotifyActivity and the screens it starts, using Stub's server and coach
 * sign-in. open() waits on the screen's load flag. pullUp() scrolls to the last row and drags up
 * until page two is added. chooseType() opens the type popup and taps a row, or only opens it for
 * a negative code. The tests cover paging and the pull-down reset, filtering by type, sending a
 * notification and seeing it in the history and the receiver's list, and the back result.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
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
		// Reads adapter items, so rows that are not drawn still count.
		return (String) ((Map<?, ?>) list.getAdapter().getItem(position)).get("title");
	}

	@Test
	public void openingLoadsPageOneAndPullingUpAddsPageTwo() throws Exception {
		open();
		// Page one holds 15 items, newest first.
		assertEquals(15, list.getCount());
		assertEquals("通知18", title(0));
		// Loading also broadcasts the read action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.caldetec.android.sportshappy.NOTIFY_READ".equals(i.getAction())));
		pullUp();
		// Page two adds two older items, 17 in all.
		assertEquals("通知3", title(14));
		assertEquals("通知1", title(16));
		list.setSelection(0);
		idleUntil(() -> list.getFirstVisiblePosition() == 0);
		// A downward drag from the top reloads page one, bringing the list back to 15.
		drag(pull, 100, 400);
		idleUntil(() -> list.getCount() == 15);
		pullUp();
		// The next pull-up fetches page two again, so the reset also reset the page number.
		assertEquals("通知1", title(16));
	}

	private void pullUp() throws Exception {
		list.setSelection(list.getCount() - 1);
		// The stub PullToRefreshBase decides at-the-end when the drag starts, so the last row must
		// be laid out first.
		idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// An upward drag of 300 pixels clears the 60dp threshold at Robolectric's default density.
		drag(pull, 400, 100);
		idleUntil(() -> list.getCount() == 17);
	}

	private PopupWindow chooseType(int typeCode) {
		activity.findViewById(R.id.notify_notifyTypeLayout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (typeCode >= 0)
			((ViewGroup) popup.getContentView().findViewById(R.id.notify_type_select_list))
					.getChildAt(typeCode).performClick();
		return popup;
	}

	@Test
	public void choosingATypeShowsItsNotificationsFromCacheWhenLoaded() throws Exception {
		open();
		chooseType(2);
		idleUntil(() -> list.getCount() == 4);
		assertEquals("通知2", title(3));
		assertEquals("上课通知", ((TextView) activity.findViewById(R.id.notify_typeView)).getText());
		// With the server stopped, type 0 still shows all 15 loaded items, so they come from
		// memory.
		server.stop();
		chooseType(0);
		assertEquals(15, list.getCount());
		PopupWindow popup = chooseType(-1);
		// Tapping the popup's root closes it.
		popup.getContentView().findViewById(R.id.notify_type_select_root).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void aNewNotificationReachesItsReceiverAndTheSendersHistory() throws Exception {
		open();
		activity.findViewById(R.id.notify_newNorifyBtn).performClick();
		NewNotifyActivity newNotify = Robolectric.buildActivity(NewNotifyActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		newNotify.findViewById(R.id.new_notify_send).performClick();
		assertEquals("请填写标题和内容，并选择接收人", ShadowToast.getTextOfLatestToast());
		newNotify.findViewById(R.id.new_notify_people).performClick();
		// Answers the started people picker directly with one person, given as a list of maps.
		shadowOf(newNotify).receiveResult(shadowOf(newNotify).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("people", new ArrayList<>(List.of(Map.of("uid", STUDENT, "name", "李小明")))));
		((EditText) newNotify.findViewById(R.id.new_notify_title)).setText("比赛");
		((EditText) newNotify.findViewById(R.id.new_notify_message)).setText("周六比赛");
		newNotify.findViewById(R.id.new_notify_send).performClick();
		// A successful send finishes this screen and starts NotifyActivity.
		idleUntil(newNotify::isFinishing);
		assertEquals(NotifyActivity.class.getName(),
				shadowOf(newNotify).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.notify_historyNotifyBtn).performClick();
		HistoryNotifyActivity history = Robolectric.buildActivity(HistoryNotifyActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView sent = history.findViewById(R.id.title_list_listView);
		idleUntil(() -> sent.getChildCount() == 1);
		assertEquals("[比赛, 王教练, 周六比赛]", texts(sent.getChildAt(0)).subList(0, 3).toString());

		// As the student receiver: for role 1 the stub server sends isAddAvaliable false, and the
		// button is hidden.
		signIn(STUDENT, 1);
		open();
		assertEquals(View.GONE, activity.findViewById(R.id.notify_newNorifyBtn).getVisibility());
		assertEquals("比赛", title(0));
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
