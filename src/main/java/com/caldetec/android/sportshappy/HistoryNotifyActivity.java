/*
 * Loads the notifications this user has sent and lists them, one row each with title, sender,
 * message and time. The request asks for page 1 with a page size of 100 through HttpTask. Its
 * callback runs on the main thread: it checks the flag, shows a toast on failure, and otherwise
 * builds a SimpleAdapter from the notifys array.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.caldetec.android.sportshappy.utils.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import common.DeviceUtil;
import common.HttpTask;
import common.JsonUtil;
import common.MapUtil;
import common.RequestParams;
import common.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryNotifyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_list);
		initTitleBar();
		setTitle(getString(R.string.history_notify));
		final ListView listView = (ListView) findViewById(R.id.title_list_listView);
		// The map also carries the URL, which HttpTask reads back to know where to post.
		Map<String, Object> header = RequestParams.build(
				"https://www.appserver.example/clientapi/getSentNewsList.php",
				new String[] { "os", "deviceID", "uid", "pageNo", "pageSize" },
				new String[] { "1", DeviceUtil.getDeviceId(this), UserSession.getUid(this), "1", "100" });
		new HttpTask(this, new ResponseCallback() {

			@Override
			public void onResponse(String result, String error) {
				// A null result, meaning the HTTP call failed, is parsed as an empty object.
				// getFlag then yields its default 0, and the network message is shown.
				JSONObject json = JsonUtil.parse(result == null ? "{}" : result);
				if (!"1".equals(JsonUtil.getFlag(json))) {
					showToast(result == null ? "由于网络原因，获取通知列表失败.." : JsonUtil.getMessage(json));
					return;
				}
				JSONArray array = JsonUtil.getArray(JsonUtil.getData(json), "notifys");
				// The same keys name the map entries and, in order, the adapter columns bound to
				// the four row views below.
				String[] keys = { "title", "from", "message", "time" };
				List<Map<String, Object>> items = new ArrayList<>();
				// Each JSON object becomes a map from the four keys to their string values.
				for (int i = 0; i < array.length(); i++)
					items.add(MapUtil.toMap(keys, JsonUtil.getValues(JsonUtil.getObjectAt(array, i), keys)));
				listView.setAdapter(new SimpleAdapter(HistoryNotifyActivity.this, items, R.layout.item_notify, keys,
						new int[] { R.id.item_notify_titleView, R.id.item_notify_fromView,
								R.id.item_notify_messageView, R.id.item_notify_timeView }));
			}
		}, true, false, null, -1, false, false).execute(header);
	}

	@Override
	public View getContentView() {
		return null;
	}
}
