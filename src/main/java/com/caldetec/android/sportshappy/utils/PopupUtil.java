/*
 * Sets a popup's content and size, and makes it focusable and dismissible by touches outside it.
 */
package com.caldetec.android.sportshappy.utils;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class PopupUtil {

	public static void configure(PopupWindow popup, View content, int width,
			int height) {
		popup.setContentView(content);
		popup.setWidth(width);
		popup.setHeight(height);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// A transparent background drawable is set because, without a background, outside touches
		// may not dismiss the popup on some platform versions.
		popup.setBackgroundDrawable(new ColorDrawable(0));
	}
}
