package com.caldetec.android.sportshappy;

import android.view.View;

public class NewNotifyActivity extends BaseActivity {

	@Override
	public View getContentView() {
		return null;
	}
}
