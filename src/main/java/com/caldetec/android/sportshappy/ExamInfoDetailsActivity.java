package com.caldetec.android.sportshappy;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class ExamInfoDetailsActivity extends BaseActivity {

	public static void start(Context context, String iden) {
		context.startActivity(new Intent(context, ExamInfoDetailsActivity.class)
				.putExtra("iden", iden));
	}

	@Override
	public View getContentView() {
		return null;
	}
}
