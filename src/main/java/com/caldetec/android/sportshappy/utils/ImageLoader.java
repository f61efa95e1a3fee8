/*
 * Loads an image from a URL on a pool of three threads and sets it on an ImageView on the UI
 * thread. The view's tag records the latest URL requested. If a recycled view has since been given
 * another URL, a late result for the old one is dropped.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.LogUtil;

public class ImageLoader {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	public static void load(final Activity activity, final ImageView view,
			final String url) {
		view.setTag(url);
		EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A null bitmap from an undecodable stream leaves the current image in
							// place.
							if (bitmap != null && url.equals(view.getTag()))
								view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Failures are only logged, and the view keeps whatever image it had.
					LogUtil.log("ImageLoader", url + " " + e);
				}
			}
		});
	}
}
