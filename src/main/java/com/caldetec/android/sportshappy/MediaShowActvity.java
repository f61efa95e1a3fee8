/*
 * Full-screen viewer for one image chosen from a list of URLs. start passes the list and an index.
 * onCreate builds an ImageView showing a placeholder and starts loading the URL at that index, and
 * getContentView hands the view to BaseActivity to install after onCreate.
 */
package com.caldetec.android.sportshappy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.caldetec.android.sportshappy.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MediaShowActvity extends BaseActivity {

	private ImageView imageView;

	/**
	 * The list is copied into an ArrayList because the extra requires that type. The index must
	 * lie within the list, since onCreate reads it with get.
	 */
	public static void start(Context context, List<String> urls, int index) {
		context.startActivity(new Intent(context, MediaShowActvity.class)
				.putStringArrayListExtra("urls", new ArrayList<>(urls))
				.putExtra("index", index));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.ic_image);
		// The index defaults to 0 when the extra is missing.
		ImageLoader.load(this, imageView, getIntent().getStringArrayListExtra("urls")
				.get(getIntent().getIntExtra("index", 0)));
	}

	@Override
	public View getContentView() {
		return imageView;
	}
}
