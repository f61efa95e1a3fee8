package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotifyPeopleSelectTest extends Stub {

	@Test
	public void openingLoadsTheClasses() throws Exception {
		NotifyPeopleSelect activity = Robolectric.buildActivity(NotifyPeopleSelect.class).setup().get();
		ExpandableListView list = ((PullToRefreshExpandableListView) activity
				.findViewById(R.id.notify_people_select_expListView)).getRefreshableView();
		idleUntil(() -> list.getChildCount() == 2);
		assertEquals("[篮球A班]", texts(list.getChildAt(0)).toString());
	}
}
