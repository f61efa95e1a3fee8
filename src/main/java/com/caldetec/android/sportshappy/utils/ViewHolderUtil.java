/*
 * Attaches one ViewHolder to a row view through its tag, replacing any tag of another type, and
 * returns it on later calls.
 */
package com.caldetec.android.sportshappy.utils;

import android.view.View;

public class ViewHolderUtil {

	public static ViewHolder get(View convertView) {
		if (!(convertView.getTag() instanceof ViewHolder))
			convertView.setTag(new ViewHolder());
		return (ViewHolder) convertView.getTag();
	}
}
