/*
 * Shows the exam sessions of one campus at a time for the logged-in user. Campuses load first. On
 * success, the exams of the campus at selectedCampusIndex load next and share the first loading
 * dialog. Picking a campus from the drop-down popup starts a fresh exam load with its own dialog.
 * selectedCampusIndex and the campus label change only after an exam load succeeds, so a failed
 * switch keeps the previous selection. The title bar's right button reloads everything, and
 * tapping an exam opens its details by its iden.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldetec.android.sportshappy.entry.CampusInfos;
import com.caldetec.android.sportshappy.entry.ExamInfo;
import com.caldetec.android.sportshappy.utils.ApiRequest;
import com.caldetec.android.sportshappy.utils.PopupUtil;
import com.caldetec.android.sportshappy.utils.UserSession;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

public class ExamInfoActivity extends BaseActivity {

	private static final String TAG = "ExamInfoActivity";

	private List<CampusInfos.DataBean> campusList = new ArrayList<>();
	private List<ExamInfo.DataBean> examList = new ArrayList<>();
	private ListView examListView;
	private BaseAdapter examAdapter;
	private View contentLayout;
	private View failLayout;
	private TextView campusView;
	private View campusLayout;
	/**
	 * Index into campusList of the campus whose exams are shown; it is kept across campus reloads,
	 * so a refresh returns to the same campus.
	 */
	private int selectedCampusIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_info);
		findViews();
		initExamList();
		bindListeners();
		loadCampuses();
	}

	private void findViews() {
		contentLayout = findViewById(R.id.exam_info_contentLayout);
		failLayout = findViewById(R.id.exam_info_failLayout);
		campusLayout = findViewById(R.id.exam_info_campusLayout);
		campusView = (TextView) findViewById(R.id.exam_info_campusView);
		examListView = (ListView) findViewById(R.id.exam_info_listView);
	}

	private void initExamList() {
		initTitleBar();
		setTitle("考级管理");
		examAdapter = new BaseAdapter() {
			LayoutInflater inflater = getLayoutInflater();

			@Override
			public int getCount() {
				return examList.size();
			}

			@Override
			public Object getItem(int position) {
				return examList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return examList.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_exam_info,
							parent, false);
				}
				ViewHolder holder = ViewHolderUtil.get(convertView);
				// Rows are recycled; the holder caches the looked-up views per row.
				TextView nameView = (TextView) holder.findView(convertView,
						R.id.item_exam_info_nameView);
				TextView addrView = (TextView) holder.findView(convertView,
						R.id.item_exam_info_addrView);
				TextView timeView = (TextView) holder.findView(convertView,
						R.id.item_exam_info_timeView);
				TextView stuNumView = (TextView) holder.findView(convertView,
						R.id.item_exam_info_stuNumView);

				ExamInfo.DataBean item = examList.get(position);
				nameView.setText(item.getName());
				addrView.setText(item.getAddr());
				timeView.setText(item.getTime());
				// num is concatenated with an empty string to pass text, because an int given to
				// setText would be treated as a resource id.
				stuNumView.setText(item.getNum() + "");

				return convertView;
			}
		};
		examListView.setAdapter(examAdapter);
	}

	private void bindListeners() {
		campusLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCampusPopup();
			}
		});

		setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The right title button reloads campuses and then the current campus's exams,
				// which also gives a retry once the failure layout is showing.
				loadCampuses();
			}
		});

		examListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ExamInfoDetailsActivity.start(ExamInfoActivity.this, examList.get(position)
						.getIden());
			}
		});
	}

	private void loadCampuses() {
		// This dialog is handed on to loadExams when campuses arrive; it is closed either by
		// showFailure here or by loadExams' onFinish.
		final Dialog dialog = showLoadingDialog(TAG, true, true);
		ApiRequest.request(this, 1,
				"https://www.clubservice.example/clientapi/getCampus.php", TAG, CampusInfos.class,
				new String[] { "uid" },
				new String[] { UserSession.getUid(this) },
				new ApiRequest.ApiCallback<CampusInfos>() {

					@Override
					public void onCancel() {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(CampusInfos result) {
						if (result.isOK()) {
							campusList.clear();
							campusList.addAll(result.getData());
							// An empty campus list counts as failure, since there is no campus_id
							// to request exams for.
							if (campusList.size() == 0) {
								showToast("没有获取到校区数据");
								showFailure();
							} else {
								// 加载当前校区的考级数据
								loadExams(dialog, selectedCampusIndex);
							}
						} else {
							showToast(result.getMsg().getText());
							showFailure();
						}
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onError(String msg) {
						showFailure();
					}

					// Closes the dialog and swaps the content for the failure layout; used for
					// empty, non-OK and error responses.
					private void showFailure() {
						dialog.dismiss();
						contentLayout.setVisibility(View.GONE);
						failLayout.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * 
	 * @param dialog
	 *            第一次加载时不为空，需要在成功/失败后关闭
	 */
	private void loadExams(final Dialog dialog, final int campusIndex) {
		// campus_id is read from campusList at campusIndex, so the campus list must already be
		// loaded.
		ApiRequest.request(this, 1,
				"https://www.clubservice.example/clientapi/postManagerExam.php", TAG, ExamInfo.class,
				new String[] { "uid", "campus_id" },
				new String[] { UserSession.getUid(getApplicationContext()),
						campusList.get(campusIndex).getCampus_id() },
				new ApiRequest.ApiCallback<ExamInfo>() {

					// When dialog is null (a switch from the popup), onStart creates one so that
					// onFinish always has a dialog to close; the first load reuses the dialog from
					// loadCampuses.
					Dialog loadingDialog = dialog;

					@Override
					public void onStart() {
						if (loadingDialog == null)
							loadingDialog = showLoadingDialog(TAG, true, true);
					}

					@Override
					public void onError(String msg) {
						showFailure();
					}

					@Override
					public void onFinish() {
						loadingDialog.dismiss();
					}

					@Override
					public void onCancel() {
					}

					private void showFailure() {
						// 第一次加载会传递dialog
						if (dialog != null) {
							// Only the first load swaps in the failure layout; a failed campus
							// switch keeps the exams already shown.
							failLayout.setVisibility(View.VISIBLE);
							contentLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onSuccess(ExamInfo result) {
						if (result.isOK()) {
							// The selection is committed only here, so the index and the label
							// change together with the list.
							selectedCampusIndex = campusIndex;
							// 改成成功
							if (dialog != null) {
								contentLayout.setVisibility(View.VISIBLE);
								failLayout.setVisibility(View.GONE);
							}
							// The old exams are cleared even when the new campus has none, so an
							// empty campus shows an empty list plus a toast.
							examList.clear();
							if (result.getData() == null
									|| result.getData().size() == 0) {
								showToast("该校区无考级数据");
							} else
								examList.addAll(result.getData());
							examAdapter.notifyDataSetChanged();
							campusView
									.setText(campusList.get(selectedCampusIndex)
											.getTitle());
						} else {
							showToast(result.getMsg().getText());
							showFailure();
						}
					}
				});
	}

	private void showCampusPopup() {
		View content = getLayoutInflater().inflate(
				R.layout.statistics_campus_list, (ViewGroup) campusLayout, false);
		final PopupWindow popup = new PopupWindow(this);
		// The popup is as wide as the campus bar and drops down directly beneath it.
		PopupUtil.configure(popup, content, campusLayout.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView campusListView = (ListView) content
				.findViewById(R.id.statistics_campusListView);
		campusListView.setAdapter(new BaseAdapter() {

			LayoutInflater inflater = getLayoutInflater();

			@Override
			public int getCount() {
				return campusList.size();
			}

			@Override
			public Object getItem(int position) {
				return campusList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_campus,
							parent, false);
				}
				ViewHolder holder = ViewHolderUtil.get(convertView);
				TextView titleView = (TextView) holder.findView(convertView,
						R.id.item_campus_campusView);
				titleView.setText(campusList.get(position).getTitle());

				return convertView;
			}
		});
		campusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popup.dismiss();
				// Passing null makes loadExams create its own dialog and leave the content and
				// failure layouts untouched on failure.
				loadExams(null, position);
			}
		});
		popup.showAsDropDown(campusLayout);
	}

	@Override
	public View getContentView() {
		// The layout is set with setContentView in onCreate, so no view is handed out here.
		return null;
	}
}
