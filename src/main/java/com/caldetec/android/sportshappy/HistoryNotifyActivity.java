package com.caldetec.android.sportshappy;

import android.view.View;

public class HistoryNotifyActivity extends BaseActivity {

	@Override
	public View getContentView() {
		return null;
	}
}
