/*
 * Caches a row's child views by id and looks each one up in the row only on its first request.
 */
package com.caldetec.android.sportshappy.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

	private final SparseArray<View> views = new SparseArray<>();

	public View findView(View convertView, int id) {
		View view = views.get(id);
		// A failed lookup stores null, so it is retried on the next call.
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return view;
	}
}
