/*
 * Builds a list of notification type items from NotifyActivity.typeNames and marks the one at
 * typeIndex as selected. Each tap reports the tapped item's index to the listener. The caller
 * places the view returned by getView.
 */
package com.caldetec.android.sportshappy.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldetec.android.sportshappy.NotifyActivity;
import com.caldetec.android.sportshappy.R;

/**
 * 通知分类选择，当前分类为选中状态
 */
public class TypeSelectView {

	public interface OnTypeSelectListener {
		void onTypeSelected(int typeCode);
	}

	private final View view;

	public TypeSelectView(Context context, int typeIndex,
			final OnTypeSelectListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the caller must attach it; the root's layout params are
		// not applied.
		view = inflater.inflate(R.layout.notify_type_select, null);
		ViewGroup list = (ViewGroup) view.findViewById(R.id.notify_type_select_list);
		for (int i = 0; i < NotifyActivity.typeNames.length; i++) {
			TextView item = (TextView) inflater.inflate(
					R.layout.item_notify_type, list, false);
			item.setText(NotifyActivity.typeNames[i]);
			item.setSelected(i == typeIndex);
			// The code passed is the array index, e.g. tapping the third name reports 2.
			final int typeCode = i;
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onTypeSelected(typeCode);
				}
			});
			list.addView(item);
		}
	}

	public View getView() {
		return view;
	}
}
