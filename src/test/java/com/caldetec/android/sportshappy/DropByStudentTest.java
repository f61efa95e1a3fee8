package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.learnncode.mediachooser.activity.HomeFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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

	/** An image file in the Pictures folder. */
	private static File write(String name) throws Exception {
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private void commit(String text) throws Exception {
		((EditText) activity.findViewById(R.id.dropby_edit)).setText(text);
		activity.findViewById(R.id.dropby_commit).performClick();
		idleUntil(() -> list.getChildCount() == 3);
	}

	@Test
	public void aFollowUpIsPostedAndListedFirst() throws Exception {
		open();
		commit(" ");
		assertEquals("请输入内容再点击提交", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getChildCount());
		commit("今天练习了投篮");
		List<String> row = texts(list.getChildAt(0));
		assertEquals("[王教练, 跟进]", row.subList(0, 2).toString());
		assertEquals("今天练习了投篮", row.get(3));
	}

	@Test
	public void aSummaryUploadsThePickedImagesAndPostsTheirKeys() throws Exception {
		for (String name : new String[] { "a.png", "b.png", "c.png" })
			write(name);
		open();
		activity.findViewById(R.id.dropby_summary).performClick();
		activity.findViewById(R.id.dropby_imgUpload).performClick();
		HomeFragmentActivity picker = Robolectric.buildActivity(HomeFragmentActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		ListView pictureList = (ListView) pickerRoot.getChildAt(1);
		for (int i = 0; i < 3; i++)
			pictureList.performItemClick(null, i, i);
		pickerRoot.getChildAt(0).performClick();
		ViewGroup thumbnails = activity.findViewById(R.id.dropby_uploadImgLayout);
		idleUntil(() -> thumbnails.getChildCount() == 5);
		assertEquals(5, thumbnails.getChildCount());
		thumbnails.getChildAt(0).findViewById(R.id.item_media_select_delView).performClick();
		assertEquals(4, thumbnails.getChildCount());
		commit("阶段总结：进步很大");
		View record = list.getChildAt(0);
		assertEquals("[王教练, 阶段总结]", texts(record).subList(0, 2).toString());
		assertEquals(2, thumbnails.getChildCount());
		ImageView image = record.findViewById(R.id.item_dropby_record_img01);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.INVISIBLE, record.findViewById(R.id.item_dropby_record_img02).getVisibility());
		idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void tappingAnImageShowsItAndBackCloses() throws Exception {
		open();
		list.getChildAt(1).findViewById(R.id.item_dropby_record_img01).performClick();
		Intent show = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, show.getIntExtra("index", -1));
		ImageView image = (ImageView) Robolectric.buildActivity(MediaShowActvity.class, show).setup().get()
				.getContentView();
		idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		activity.findViewById(R.id.dropby_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFailedTokenRequestToastsAndClosesTheDialog() throws Exception {
		open();
		activity.findViewById(R.id.dropby_summary).performClick();
		activity.sendBroadcast(new Intent("lNc_imageSelectedAction")
				.putStringArrayListExtra("list", new ArrayList<>(List.of(write("d.png").getPath()))));
		ViewGroup thumbnails = activity.findViewById(R.id.dropby_uploadImgLayout);
		idleUntil(() -> thumbnails.getChildCount() == 3);
		signIn("9999", 2);
		((EditText) activity.findViewById(R.id.dropby_edit)).setText("总结");
		activity.findViewById(R.id.dropby_commit).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("上传图片失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}
}
