/*
 * Composes and sends a notification. Tapping the people line opens NotifyPeopleSelect for a
 * result; the returned list of person maps replaces the selection and their names fill the line.
 * Sending requires a non-empty title, message and selection, and posts the receivers' uids joined
 * by commas. On success it returns to NotifyActivity and closes this screen.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldetec.android.sportshappy.utils.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import common.DeviceUtil;
import common.HttpTask;
import common.JsonUtil;
import common.RequestParams;
import common.ResponseCallback;

/**
 * 新建通知：标题、内容，通过 NotifyPeopleSelect 选择接收人后发送
 */
public class NewNotifyActivity extends BaseActivity {

	/**
	 * Request code matched against the people picker's result in onActivityResult.
	 */
	private static final int REQUEST_PEOPLE = 1;

	private EditText titleEdit;
	private EditText messageEdit;
	private TextView peopleView;
	/**
	 * Starts empty, so send refuses until a selection returns. Each map is read for a name and a
	 * uid string.
	 */
	private List<Map<String, Object>> people = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_notify);
		initTitleBar();
		setTitle(getString(R.string.new_notify));
		titleEdit = (EditText) findViewById(R.id.new_notify_title);
		messageEdit = (EditText) findViewById(R.id.new_notify_message);
		peopleView = (TextView) findViewById(R.id.new_notify_people);
		peopleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(NewNotifyActivity.this,
						NotifyPeopleSelect.class), REQUEST_PEOPLE);
			}
		});
		findViewById(R.id.new_notify_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PEOPLE && resultCode == RESULT_OK) {
			// The picker's whole selection replaces the previous one rather than adding to it.
			people = (List<Map<String, Object>>) data.getSerializableExtra("people");
			List<String> names = new ArrayList<>();
			for (Map<String, Object> person : people)
				names.add((String) person.get("name"));
			// Names are joined with 、, e.g. two people show as A、B.
			peopleView.setText(String.join("、", names));
		}
	}

	private void send() {
		// Trimmed, so whitespace-only input counts as empty.
		String title = titleEdit.getText().toString().trim();
		String message = messageEdit.getText().toString().trim();
		if (title.isEmpty() || message.isEmpty() || people.isEmpty()) {
			showToast("请填写标题和内容，并选择接收人");
			return;
		}
		// Receivers go out as one comma-joined string, e.g. uids 12 and 15 become 12,15.
		List<String> receivers = new ArrayList<>();
		for (Map<String, Object> person : people)
			receivers.add((String) person.get("uid"));
		Map<String, Object> header = RequestParams.build(
				"https://www.appserver.example/clientapi/sendNews.php",
				new String[] { "os", "deviceID", "uid", "title", "message", "receivers" },
				new String[] { "1", DeviceUtil.getDeviceId(this), UserSession.getUid(this),
						title, message, String.join(",", receivers) });
		new HttpTask(this, new ResponseCallback() {

			@Override
			public void onResponse(String result, String error) {
				// A null result means the HTTP call failed before any JSON could be parsed.
				if (result == null) {
					showToast("由于网络原因，发送失败");
				} else if ("1".equals(JsonUtil.getFlag(JsonUtil.parse(result)))) {
					showToast("发送成功");
					// 回到通知列表，由 onNewIntent 刷新
					startActivity(new Intent(NewNotifyActivity.this, NotifyActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
					finish();
				} else {
					// Otherwise the server's msg text is shown; it is null when the response has
					// no msg.
					showToast(JsonUtil.getMessage(JsonUtil.parse(result)));
				}
			}
		}, true, false, null, -1, false, false).execute(header);
	}

	@Override
	public View getContentView() {
		return null;
	}
}
