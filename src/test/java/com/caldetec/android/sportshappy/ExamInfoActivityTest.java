package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ExamInfoActivityTest extends Stub {

	private ExamInfoActivity open() throws Exception {
		ExamInfoActivity activity = Robolectric.buildActivity(ExamInfoActivity.class).setup().get();
		View fail = activity.findViewById(R.id.exam_info_failLayout);
		ListView list = activity.findViewById(R.id.exam_info_listView);
		idleUntil(() -> list.getChildCount() > 0 || fail.getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void openingLoadsTheFirstCampusesExams() throws Exception {
		ExamInfoActivity activity = open();
		ListView list = activity.findViewById(R.id.exam_info_listView);
		assertEquals(2, list.getChildCount());
		assertEquals("[一级考级, 东城馆, 2024-07-01 09:00, 2]", texts(list.getChildAt(0)).toString());
		assertEquals("东城校区", texts(activity.findViewById(R.id.exam_info_campusLayout)).get(0));
	}

	@Test
	public void anErrorAnswerOrNoServerShowsTheFailLayout() throws Exception {
		signIn("9999", 2);
		assertEquals(View.VISIBLE, open().findViewById(R.id.exam_info_failLayout).getVisibility());
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		server.stop();
		signIn(COACH, 2);
		ExamInfoActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.exam_info_failLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.exam_info_contentLayout).getVisibility());
		server = StubServer.start();
		activity.findViewById(R.id.title_bar_right).performClick();
		ListView list = activity.findViewById(R.id.exam_info_listView);
		idleUntil(() -> list.getChildCount() == 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.exam_info_contentLayout).getVisibility());
	}

	private void chooseCampus(ExamInfoActivity activity, int position, String title) throws Exception {
		activity.findViewById(R.id.exam_info_campusLayout).performClick();
		ListView campuses = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.statistics_campusListView);
		campuses.performItemClick(null, position, position);
		TextView campusView = activity.findViewById(R.id.exam_info_campusView);
		idleUntil(() -> campusView.getText().toString().equals(title));
		assertEquals(title, campusView.getText().toString());
	}

	@Test
	public void choosingACampusLoadsItsExams() throws Exception {
		ExamInfoActivity activity = open();
		ListView list = activity.findViewById(R.id.exam_info_listView);
		chooseCampus(activity, 2, "南城校区");
		assertEquals("该校区无考级数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
		chooseCampus(activity, 1, "西城校区");
		assertEquals(1, list.getCount());
		idleUntil(() -> list.getChildCount() == 1);
		assertEquals("[三级考级, 西城馆, 2024-07-15 14:00, 3]", texts(list.getChildAt(0)).toString());
	}

	@Test
	public void tappingAnExamShowsItsDetails() throws Exception {
		ExamInfoActivity activity = open();
		ListView list = activity.findViewById(R.id.exam_info_listView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		ExamInfoDetailsActivity detailsActivity = Robolectric.buildActivity(ExamInfoDetailsActivity.class,
				details).setup().get();
		ListView students = detailsActivity.findViewById(R.id.title_list_listView);
		idleUntil(() -> students.getChildCount() == 2);
		assertEquals("一级考级\n东城馆\n2024-07-01 09:00\n2人",
				((TextView) detailsActivity.findViewById(R.id.title_list_header)).getText().toString());
		assertEquals("[李小明, 赵小红]", texts(students).toString());
		Robolectric.buildActivity(ExamInfoDetailsActivity.class, details.putExtra("iden", "X")).setup();
		idleUntil(() -> "考级不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("考级不存在", ShadowToast.getTextOfLatestToast());
	}
}
