/*
 * Robolectric tests of ExamInfoActivity, using Stub's server and coach sign-in. open() builds the
 * screen and waits until exam rows are drawn or the fail layout shows. chooseCampus() picks a row
 * of the campus popup and waits for its name in the campus view. The tests cover the first
 * campus's exams, failure by an error answer or a stopped server with a reload, switching
 * campuses, and the details screen.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ExamInfoActivityTest extends Stub {

	private ExamInfoActivity activity;
	private ListView list;

	private void open() throws Exception {
		activity = Robolectric.buildActivity(ExamInfoActivity.class).setup().get();
		list = activity.findViewById(R.id.exam_info_listView);
		// Either outcome ends the wait, so failure cases need not run to the timeout.
		idleUntil(() -> list.getChildCount() > 0 || shows(R.id.exam_info_failLayout));
	}

	private boolean shows(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void openingLoadsTheFirstCampusesExams() throws Exception {
		open();
		assertEquals(2, list.getChildCount());
		assertEquals("[一级考级, 东城馆, 2024-07-01 09:00, 2]", texts(list.getChildAt(0)).toString());
		assertEquals("[东城校区]", texts(activity.findViewById(R.id.exam_info_campusLayout)).toString());
	}

	@Test
	public void anErrorAnswerOrNoServerShowsTheFailLayoutUntilReloaded() throws Exception {
		signIn("9999", 2);
		open();
		// With no such user, the stub server answers each API call with flag 0 and this message.
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(true, shows(R.id.exam_info_failLayout));
		server.stop();
		signIn(COACH, 2);
		open();
		assertEquals(false, shows(R.id.exam_info_contentLayout));
		// A new server listens on a new port and points the proxy properties at it before the
		// reload.
		server = StubServer.start();
		activity.findViewById(R.id.title_bar_right).performClick();
		idleUntil(() -> list.getChildCount() == 2);
		assertEquals(true, shows(R.id.exam_info_contentLayout));
	}

	private void chooseCampus(int position, String title) throws Exception {
		activity.findViewById(R.id.exam_info_campusLayout).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.performItemClick(null, position, position);
		idleUntil(() -> texts(activity.findViewById(R.id.exam_info_campusView)).contains(title));
		assertEquals("[" + title + "]", texts(activity.findViewById(R.id.exam_info_campusView)).toString());
	}

	@Test
	public void choosingACampusLoadsItsExams() throws Exception {
		open();
		chooseCampus(2, "南城校区");
		assertEquals("该校区无考级数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
		chooseCampus(1, "西城校区");
		idleUntil(() -> list.getChildCount() == 1);
		assertEquals("[三级考级, 西城馆, 2024-07-15 14:00, 3]", texts(list.getChildAt(0)).toString());
	}

	@Test
	public void tappingAnExamShowsItsDetails() throws Exception {
		open();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		View screen = Robolectric.buildActivity(ExamInfoDetailsActivity.class, details).setup().get()
				.findViewById(R.id.title_list_listView).getRootView();
		idleUntil(() -> texts(screen).size() > 3);
		assertEquals("[考级详情, 一级考级\n东城馆\n2024-07-01 09:00\n2人, 李小明, 赵小红]", texts(screen).toString());
		// Reusing the intent with iden X asks for an exam the stub server lacks, and it answers
		// with flag 0.
		Robolectric.buildActivity(ExamInfoDetailsActivity.class, details.putExtra("iden", "X")).setup();
		idleUntil(() -> "考级不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("考级不存在", ShadowToast.getTextOfLatestToast());
	}
}
