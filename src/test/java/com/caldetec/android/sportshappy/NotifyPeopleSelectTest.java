/*
 * Robolectric test of NotifyPeopleSelect. It waits for the two group rows and checks that OK with
 * nothing ticked only toasts. It then ticks the second group's box and two rows inside the
 * expanded first group, and reads the names from the result's people extra.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotifyPeopleSelectTest extends Stub {

	@Test
	public void tickedPeopleAreReturned() throws Exception {
		NotifyPeopleSelect activity = Robolectric.buildActivity(NotifyPeopleSelect.class).setup().get();
		ExpandableListView list = ((PullToRefreshExpandableListView) activity
				.findViewById(R.id.notify_people_select_expListView)).getRefreshableView();
		idleUntil(() -> list.getChildCount() == 2);
		assertEquals("[篮球A班]", texts(list.getChildAt(0)).toString());
		activity.findViewById(R.id.notify_people_select_okBtn).performClick();
		assertEquals("请首先勾选人员之后再点击完成", ShadowToast.getTextOfLatestToast());
		list.getChildAt(1).findViewById(R.id.item_people_check).performClick();
		list.expandGroup(0);
		// Expanding group 0 adds its rows: two groups plus five children make seven.
		idleUntil(() -> list.getChildCount() == 7);
		list.getChildAt(3).findViewById(R.id.item_people_check).performClick();
		list.getChildAt(5).findViewById(R.id.item_people_check).performClick();
		activity.findViewById(R.id.notify_people_select_okBtn).performClick();
		List<String> names = new ArrayList<>();
		for (Map<?, ?> person : (List<Map<?, ?>>) shadowOf(activity).getResultIntent().getSerializableExtra("people"))
			names.add((String) person.get("name"));
		// Three ticks return four names, so ticking a group's box selects more than one person.
		assertEquals("[李小明, 王教练, 张教练, 陈小刚]", names.toString());
	}
}
