package com.caldetec.android.sportshappy;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MediaShowActvity extends BaseActivity {

	public static void start(Context context, List<String> urls, int index) {
		context.startActivity(new Intent(context, MediaShowActvity.class)
				.putStringArrayListExtra("urls", new ArrayList<>(urls))
				.putExtra("index", index));
	}

	@Override
	public View getContentView() {
		return null;
	}
}
