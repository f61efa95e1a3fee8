/*
 * Fetches the user's classes, each with a coach list and a student list, and shows them in an
 * expandable list whose group and child rows ItemViewUtil builds. Every person map starts with
 * "select" set to false. Each class map also starts with false aggregate flags for all coaches,
 * all students and everyone. Pressing OK gathers every person whose "select" is true and returns
 * them to the caller under the "people" extra with RESULT_OK. A pull-down rebuilds the groups from
 * the server and so clears all checks.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.caldetec.android.sportshappy.utils.ToastUtil;
import com.caldetec.android.sportshappy.utils.UserSession;
import com.caldetec.android.sportshappy.utils.ItemViewUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.RequestParams;
import common.ResponseCallback;
import common.HttpTask;
import common.JsonUtil;
import common.MapUtil;
import common.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 人员分组选择界面
public class NotifyPeopleSelect extends BaseActivity {
	private static final String TAG = "NotifyPeopleSelect";

	private View rootView;
	private ImageButton backButton;
	private Button okButton;

	/**
	 * Only pull-from-start is enabled in initViews, so the pull-up callback below never fires.
	 */
	private PullToRefreshExpandableListView listView; // 使用扩展列表，但是设置一级菜单是下拉刷新

	private BaseExpandableListAdapter adapter;
	private List<Map<String, Object>> groups = new ArrayList<>();

	/**
	 * Rebuilt from scratch on every press of OK.
	 */
	private List<Map<String, Object>> selected = new ArrayList<>(); // 保存所有被选中的Item项

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		initAdapter();
		bindListeners();

		// The first load is deferred by 500 ms and driven through the refresh listener, which
		// calls loadGroups.
		getHandler().postDelayed(new Runnable() {
			public void run() {
				listView.setRefreshing();
			}
		}, 500);
	}

	private void initAdapter() {
		adapter = new BaseExpandableListAdapter() {

			@Override
			public int getGroupCount() {
				return groups.size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return groups.get(groupPosition);
			}

			@Override
			public long getGroupId(int groupPosition) {
				return 0;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				List<Map<String, Object>> coachs = (List<Map<String, Object>>) groups
						.get(groupPosition).get("coach");
				List<Map<String, Object>> students = (List<Map<String, Object>>) groups
						.get(groupPosition).get("students");

				// Each class shows its coaches and students plus two extra child rows; for
				// example, 1 coach and 3 students give 6 children. handleSuccess always stores
				// both lists, even when empty.
				return coachs.size() + students.size() + 2;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return null;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				// The group row, item kind 17, receives its expanded state and the adapter through
				// this map.
				Map<String, Object> data = new HashMap<>();
				data.put("expand", isExpanded);
				data.put("adapter", adapter);

				return ItemViewUtil.getItemView(NotifyPeopleSelect.this, convertView,
						groups, groupPosition,
						17, data);
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				// getChild returns null, so child rows, kind 18, get the whole groups list with
				// the group and child positions and must resolve the coach or student row
				// themselves.
				Map<String, Object> map = new HashMap<>();
				map.put("data", groups);
				map.put("group", groupPosition);
				map.put("child", childPosition);
				map.put("adapter", adapter);
				map.put("isLast", isLastChild);

				return ItemViewUtil.getItemView(NotifyPeopleSelect.this, convertView,
						groups, childPosition,
						18, map);
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
		};

		listView.getRefreshableView().setAdapter(adapter);
	}

	private void initViews() {
		rootView = getLayoutInflater().inflate(R.layout.notify_people_select,
				null);
		backButton = (ImageButton) rootView
				.findViewById(R.id.notify_people_select_backBtn);
		okButton = (Button) rootView
				.findViewById(R.id.notify_people_select_okBtn);
		listView = (PullToRefreshExpandableListView) rootView
				.findViewById(R.id.notify_people_select_expListView);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSelection();
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				loadGroups();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

			}
		});
	}

	private void loadGroups() {
		// The request sends the platform code "1", the device id and the user id; the response's
		// data array holds one object per class.
		Map<String, Object> header = RequestParams.build(
				"https://www.appserver.example/clientapi/getClassStudentsAndCoachList.php",
				new String[] { "os", "deviceID", "uid" }, new String[] { "1",
						DeviceUtil.getDeviceId(getApplicationContext()),
						UserSession.getUid(getApplicationContext()) });

		new HttpTask(getApplicationContext(), new ResponseCallback() {
			@Override
			public void onResponse(String result, String error) {
				// The refresh indicator is stopped before any result check, so it also ends on
				// failures.
				listView.onRefreshComplete();

				if (result == null) {
					showError("由于网络原因，数据获取失败");
					return;
				}

				JSONObject json = JsonUtil.parse(result);
				// Only flag 1 is treated as success; any other value shows the server's message as
				// a toast.
				int flag = Integer.parseInt(JsonUtil.getFlag(json));
				String msg = JsonUtil.getMessage(json);

				switch (flag) {
				case 1:
					handleSuccess(json);
					break;

				default:
					showError(msg);
					break;
				}
			}

			private void showError(String msg) {
				ToastUtil.show(getApplicationContext(), msg);
			}

			private void handleSuccess(JSONObject json) {
				JSONArray array = JsonUtil.getDataArray(json);
				// Groups are cleared before rebuilding, so every refresh drops the current
				// selections.
				groups.clear();

				for (int i = 0; i < array.length(); i++) {
					Map<String, Object> map = new HashMap<>();

					JSONObject obj = null;
					try {
						obj = array.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					map.put("className", JsonUtil.getString(obj, "className"));
					JSONArray coachs = JsonUtil.getArray(obj, "coach");
					JSONArray students = JsonUtil.getArray(obj, "students");

					List<Map<String, Object>> coachList = new ArrayList<>();
					List<Map<String, Object>> studentsList = new ArrayList<>();

					// 教练列表
					if (coachs != null) {
						// A missing coach array leaves an empty list, which keeps getChildrenCount
						// and submitSelection working.
						String[] keys = { "uid", "avatar", "name" };
						for (int j = 0; j < coachs.length(); j++) {
							Map<String, Object> coachMap = MapUtil.toMap(
									keys, JsonUtil.getValuesAt(coachs,
											keys, j));
							coachMap.put("select", false);
							coachList.add(coachMap);
						}
					}

					map.put("coach", coachList);
					map.put("isAllCoachSelect", false);

					// 学生列表
					if (students != null) {
						// Students carry gender and age in addition to the coach fields.
						String[] keys = { "uid", "avatar", "name", "gender",
								"age" };
						for (int j = 0; j < students.length(); j++) {
							Map<String, Object> studentMap = MapUtil.toMap(
									keys, JsonUtil.getValuesAt(students, keys, j));
							studentMap.put("select", false);
							studentsList.add(studentMap);
						}
					}

					map.put("students", studentsList);
					map.put("isAllStudentSelect", false);

					map.put("isAllSelect", false);

					groups.add(map);
				}

				Log.v(TAG, "获取到的数据处理之后的数据结构为：" + groups);
				adapter.notifyDataSetChanged();
			}
		}, true, false, null, -1, false, false).execute(header);
	}

	private void submitSelection() {
		Log.v(TAG, "点击了完成按钮");

		selected.clear();

		// For each class in order, its selected coaches are collected first and then its selected
		// students, so one person listed in two classes is collected twice.
		for (Map<String, Object> map : groups) {
			List<Map<String, Object>> coachs = (List<Map<String, Object>>) map
					.get("coach");
			List<Map<String, Object>> students = (List<Map<String, Object>>) map
					.get("students");

			for (int i = 0; i < coachs.size(); i++) {
				// "select" may hold a Boolean or a string, since it is read through toString and
				// parsed.
				boolean select = Boolean.parseBoolean(coachs.get(i)
						.get("select").toString());
				if (select) {
					selected.add(coachs.get(i));
				}
			}

			for (int i = 0; i < students.size(); i++) {
				boolean select = Boolean.parseBoolean(students.get(i)
						.get("select").toString());
				if (select) {
					selected.add(students.get(i));
				}
			}
		}

		// With nothing selected, a toast is shown and the screen stays open without setting a
		// result.
		if (selected.size() == 0) {
			ToastUtil.show(getApplicationContext(), "请首先勾选人员之后再点击完成");
		} else {
			Log.v(TAG, "勾选的人员列表：" + selected);

			Intent intent = new Intent();
			// The collected person maps go back as a single serializable list under the "people"
			// key.
			intent.putExtra("people", (Serializable) selected);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public View getContentView() {
		return rootView;
	}
}
