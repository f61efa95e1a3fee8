package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DropByStudentTest extends Stub {

	private DropByStudent activity;
	private ListView list;

	private void open() throws Exception {
		activity = Robolectric.buildActivity(DropByStudent.class,
				new Intent().putExtra("uid", STUDENT)).setup().get();
		list = ((PullToRefreshListView) activity.findViewById(R.id.dropby_historyListView))
				.getRefreshableView();
		idleUntil(() -> list.getChildCount() == 2);
	}

	@Test
	public void openingListsTheStudentsRecordsWithTheirImages() throws Exception {
		open();
		assertEquals("[王教练, 阶段总结, 2024-05-20 10:00, 基本功好]", texts(list.getChildAt(0)).toString());
		View withImages = list.getChildAt(1);
		assertEquals("[王教练, 跟进, 2024-05-01 10:00, 运球进步]", texts(withImages).toString());
		ImageView second = withImages.findViewById(R.id.item_dropby_record_img01);
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals(View.INVISIBLE, withImages.findViewById(R.id.item_dropby_record_img02).getVisibility());
		assertEquals(View.GONE, withImages.findViewById(R.id.item_dropby_record_imgLayout1).getVisibility());
		idleUntil(() -> second.getDrawable() instanceof BitmapDrawable);
		assertTrue(second.getDrawable() instanceof BitmapDrawable);
	}
}
