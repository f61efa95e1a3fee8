/*
 * Gives a list view a one-pixel divider in the app's divider color and a transparent cache color
 * hint.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.caldetec.android.sportshappy.R;

public class ListStyleUtil {

	public static void apply(ListView listView, Context context) {
		listView.setDivider(new ColorDrawable(context.getColor(R.color.divider)));
		listView.setDividerHeight(1);
		// 0 is fully transparent, which avoids a solid color fill while scrolling over a non-plain
		// background.
		listView.setCacheColorHint(0);
	}
}
