/*
 * Shows one exam's details. The id passed to start is sent with the user's uid to the exam info
 * endpoint. On success the header shows name, address, time and head count, and the list below
 * shows the students. The cancellable loading dialog shares the request's tag, so cancelling it
 * drops the request and none of its result callbacks fire.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetec.android.sportshappy.entry.ExamInfoDetails;
import com.caldetec.android.sportshappy.utils.ApiRequest;
import com.caldetec.android.sportshappy.utils.UserSession;

public class ExamInfoDetailsActivity extends BaseActivity {

	private static final String TAG = "ExamInfoDetailsActivity";

	/**
	 * onCreate reads this back from the iden extra and sends it unchanged with the request.
	 */
	public static void start(Context context, String iden) {
		context.startActivity(new Intent(context, ExamInfoDetailsActivity.class)
				.putExtra("iden", iden));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set here, so getContentView returns null and BaseActivity installs nothing
		// after onCreate.
		setContentView(R.layout.title_list);
		initTitleBar();
		setTitle("考级详情");
		final TextView headerView = (TextView) findViewById(R.id.title_list_header);
		final ListView studentListView = (ListView) findViewById(R.id.title_list_listView);
		// The tag matches the request below, so cancelling the dialog with back or an outside
		// touch cancels that request.
		final Dialog dialog = showLoadingDialog(TAG, true, true);
		ApiRequest.request(this, 1,
				"https://www.clubservice.example/clientapi/postManagerExamInfo.php", TAG, ExamInfoDetails.class,
				new String[] { "uid", "iden" },
				new String[] { UserSession.getUid(this), getIntent().getStringExtra("iden") },
				new ApiRequest.ApiCallback<ExamInfoDetails>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ExamInfoDetails result) {
						if (result.isOK()) {
							ExamInfoDetails.DataBean exam = result.getData();
							// Four lines, ending with the count plus 人, e.g. 30人.
							headerView.setText(exam.getName() + "\n" + exam.getAddr() + "\n"
									+ exam.getTime() + "\n" + exam.getNum() + "人");
							headerView.setVisibility(View.VISIBLE);
							// ArrayAdapter renders each student through toString, which
							// StudentsBean overrides to return the name.
							studentListView.setAdapter(new ArrayAdapter<>(ExamInfoDetailsActivity.this,
									android.R.layout.simple_list_item_1, exam.getStudents()));
						} else {
							// A flag other than 1 shows the server's message text instead of the
							// details.
							showToast(result.getMsg().getText());
						}
					}

					@Override
					public void onError(String msg) {
						showToast(msg);
					}

					@Override
					public void onFinish() {
						// Runs after either success or error, but not after a cancel.
						dialog.dismiss();
					}

					@Override
					public void onCancel() {
					}
				});
	}

	@Override
	public View getContentView() {
		return null;
	}
}
