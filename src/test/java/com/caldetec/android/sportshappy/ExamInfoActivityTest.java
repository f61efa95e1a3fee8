package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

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
	}
}
