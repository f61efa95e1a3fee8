/*
 * Robolectric tests of DropByStudent for the STUDENT uid, using Stub's server and coach sign-in.
 * open() waits until the history list draws two rows, and commit() types text, taps commit and
 * waits for a third. The tests cover listed records and their images, a posted follow-up, a
 * summary with uploaded picks, and the image viewer.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.learnncode.mediachooser.activity.HomeFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class DropByStudentTest extends Stub {

	private DropByStudent activity;
	private ListView list;

	private void open() throws Exception {
		activity = Robolectric.buildActivity(DropByStudent.class,
				new Intent().putExtra("uid", STUDENT)).setup().get();
		list = ((PullToRefreshListView) activity.findViewById(R.id.dropby_historyListView))
				.getRefreshableView();
		// Child count counts drawn rows, not adapter items, so this waits until the answer has
		// been bound and laid out.
		idleUntil(() -> list.getChildCount() == 2);
	}

	@Test
	public void openingListsTheStudentsRecordsWithTheirImages() throws Exception {
		open();
		assertEquals("[王教练, 阶段总结, 2024-05-20 10:00, 基本功好]", texts(list.getChildAt(0)).toString());
		View withImages = list.getChildAt(1);
		assertEquals("[王教练, 跟进, 2024-05-01 10:00, 运球进步]", texts(withImages).toString());
		// This record has one image: the second slot is INVISIBLE, which still takes layout space,
		// while the second image row is GONE.
		assertEquals(View.INVISIBLE, withImages.findViewById(R.id.item_dropby_record_img02).getVisibility());
		assertEquals(View.GONE, withImages.findViewById(R.id.item_dropby_record_imgLayout1).getVisibility());
		// Passes only once the image fetched over HTTP has been set as a bitmap.
		loaded(withImages.findViewById(R.id.item_dropby_record_img01));
	}

	private void commit(String text) throws Exception {
		((EditText) activity.findViewById(R.id.dropby_edit)).setText(text);
		activity.findViewById(R.id.dropby_commit).performClick();
		// Callers read row 0 and the count only after this wait, because the post and reload have
		// not finished when the click returns.
		idleUntil(() -> list.getChildCount() == 3);
	}

	@Test
	public void aFollowUpIsPostedAndListedFirst() throws Exception {
		open();
		// An empty box only toasts: after the one real commit the list holds exactly three rows.
		activity.findViewById(R.id.dropby_commit).performClick();
		assertEquals("请输入内容再点击提交", ShadowToast.getTextOfLatestToast());
		commit("今天练习了投篮");
		assertEquals(3, list.getCount());
		assertEquals("今天练习了投篮", texts(list.getChildAt(0)).get(3));
		assertEquals("跟进", texts(list.getChildAt(0)).get(1));
	}

	@Test
	public void aSummaryUploadsThePickedImagesAndPostsTheirKeys() throws Exception {
		// Three 4x4 PNGs go into the public Pictures folder, which the picker stub lists.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		for (String name : new String[] { "a.png", "b.png", "c.png" }) {
			try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		open();
		activity.findViewById(R.id.dropby_summary).performClick();
		activity.findViewById(R.id.dropby_imgUpload).performClick();
		// Robolectric only records started activities, so the picker is built from that intent by
		// hand.
		HomeFragmentActivity picker = Robolectric.buildActivity(HomeFragmentActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// In the picker stub's layout, child 0 is Done and child 1 is the list.
		ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < 3; i++)
			((ListView) pickerRoot.getChildAt(1)).performItemClick(null, i, i);
		pickerRoot.getChildAt(0).performClick();
		ViewGroup thumbnails = activity.findViewById(R.id.dropby_uploadImgLayout);
		idleUntil(() -> thumbnails.getChildCount() == 5);
		thumbnails.getChildAt(0).findViewById(R.id.item_media_select_delView).performClick();
		assertEquals(4, thumbnails.getChildCount());
		((EditText) activity.findViewById(R.id.dropby_edit)).setText("总结");
		// For an unknown uid the stub server answers the token request with an error, so the
		// upload must fail with a toast and the latest dialog closed.
		signIn("9999", 2);
		activity.findViewById(R.id.dropby_commit).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("上传图片失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		signIn(COACH, 2);
		commit("阶段总结：进步很大");
		View record = list.getChildAt(0);
		assertEquals("[王教练, 阶段总结]", texts(record).subList(0, 2).toString());
		assertEquals(2, thumbnails.getChildCount());
		assertEquals(View.INVISIBLE, record.findViewById(R.id.item_dropby_record_img02).getVisibility());
		// This image is served by the stub server from the bytes just uploaded under its key.
		loaded(record.findViewById(R.id.item_dropby_record_img01));
	}

	@Test
	public void tappingAnImageShowsItAndBackCloses() throws Exception {
		open();
		list.getChildAt(1).findViewById(R.id.item_dropby_record_img01).performClick();
		Intent show = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, show.getIntExtra("index", -1));
		loaded(Robolectric.buildActivity(MediaShowActvity.class, show).setup().get().getContentView());
		activity.findViewById(R.id.dropby_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
