package com.caldetec.android.sportshappy.utils;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class PopupUtil {

	/**
	 * 设置弹出窗口的内容与大小，点击外部关闭
	 */
	public static void configure(PopupWindow popup, View content, int width,
			int height) {
		popup.setContentView(content);
		popup.setWidth(width);
		popup.setHeight(height);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
	}
}
