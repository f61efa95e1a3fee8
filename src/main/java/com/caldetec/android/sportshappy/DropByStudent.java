/*
 * Lets the user write a follow-up note about one student, identified by the "uid" extra, and shows
 * that student's earlier records in a pull-to-refresh list. Two tabs choose the submit type. A
 * plain note is sent as text only. A stage summary may carry up to nine pictures picked in an
 * external chooser. Picked paths come back through a broadcast, are copied into app storage and
 * shown as removable thumbnails in imageLayout. On commit, the pictures are uploaded one after
 * another with a token fetched from the server, and the returned keys are joined and posted with
 * the text. A successful post clears the form and refreshes the history list.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.learnncode.mediachooser.activity.HomeFragmentActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.DropByRecord;
import com.caldetec.android.sportshappy.entry.QNToken;
import com.caldetec.android.sportshappy.utils.ApiRequest;
import com.caldetec.android.sportshappy.utils.Counter;
import com.caldetec.android.sportshappy.utils.FileUtil;
import com.caldetec.android.sportshappy.utils.ImageLoader;
import com.caldetec.android.sportshappy.utils.ListStyleUtil;
import com.caldetec.android.sportshappy.utils.ScrollLoadListener;
import com.caldetec.android.sportshappy.utils.ToastUtil;
import com.caldetec.android.sportshappy.utils.UploadErrorCheck;
import com.caldetec.android.sportshappy.utils.UserSession;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import picker.PickerSettings;
import storage.StorageDirs;
import common.JsonUtil;
import support.ResourceLookup;

@SuppressLint("InflateParams")
public class DropByStudent extends BaseActivity {

	/**
	 * Value sent as the "type" field for a plain note; TYPE_SUMMARY (1) marks a stage summary.
	 */
	public static final int TYPE_NORMAL = 0;
	private static final String TAG = "DropByStudent";
	private static final int TYPE_SUMMARY = 1;

	private View contentView;
	private ImageButton backButton;
	private Button commitButton;
	private TextView tipsView;
	private View summaryTab;
	private View dropTab;
	private PullToRefreshListView historyListView;
	private BaseAdapter recordAdapter;
	private List<DropByRecord.DataBean> records = new ArrayList<>();
	private ViewGroup imageLayout;
	private View imageUploadView;
	private EditText contentEdit;
	/**
	 * Paths of the pictures for the next summary; after onImagesSelected it holds the copies in
	 * app storage, and each thumbnail's delete button removes its entry by path.
	 */
	private List<String> selectedImages = new ArrayList<>();
	/**
	 * Toggled by the two tabs; it decides both the commit path and the "type" value posted.
	 */
	private int submitType = TYPE_NORMAL;
	private String studentId;
	/**
	 * Shared with the row adapter so that thumbnails are only requested while the list is not
	 * scrolling.
	 */
	private ScrollLoadListener scrollListener;
	/**
	 * Built in initViews and registered afterwards in onCreate, so initViews must run before
	 * registerImageReceiver.
	 */
	private BroadcastReceiver imageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		studentId = intent.getStringExtra("uid");
		initViews();
		initHistoryList();
		bindListeners();
		registerImageReceiver();
		// Starts the refresh 300 ms later rather than inside onCreate; by then bindListeners has
		// attached the listener whose pull-down handler calls loadHistory.
		getRootView().postDelayed(new Runnable() {

			@Override
			public void run() {
				historyListView.setRefreshing(true);
			}
		}, 300);
	}

	private void registerImageReceiver() {
		IntentFilter filter = new IntentFilter(
				"lNc_imageSelectedAction");
		// From API 33 the receiver is registered as not exported, so only broadcasts sent from
		// within the app reach it; older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(imageReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(imageReceiver, filter);
		}
	}

	private void initViews() {
		// Inflated without a parent; getContentView hands this view out.
		contentView = getLayoutInflater().inflate(R.layout.dropby, null);
		backButton = (ImageButton) contentView.findViewById(R.id.dropby_back);
		commitButton = (Button) contentView.findViewById(R.id.dropby_commit);
		tipsView = (TextView) contentView.findViewById(R.id.dropby_tips);
		summaryTab = contentView.findViewById(R.id.dropby_summary);
		dropTab = contentView.findViewById(R.id.dropby_dropby);
		historyListView = (PullToRefreshListView) contentView
				.findViewById(R.id.dropby_historyListView);
		imageLayout = (ViewGroup) contentView
				.findViewById(R.id.dropby_uploadImgLayout);
		imageUploadView = contentView.findViewById(R.id.dropby_imgUpload);
		contentEdit = (EditText) contentView.findViewById(R.id.dropby_edit);

		// The plain-note tab starts selected, which matches the initial TYPE_NORMAL submitType.
		dropTab.setSelected(true);
		ListStyleUtil.apply(historyListView.getRefreshableView(), this);

		// The chooser reports its picks as a string list extra named "list"; each broadcast
		// replaces selectedImages wholesale before the files are copied.
		imageReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				selectedImages = intent
						.getStringArrayListExtra("list");
				onImagesSelected();
			}
		};
	}

	private void initHistoryList() {

		scrollListener = ScrollLoadListener.create();
		historyListView.setOnScrollListener(scrollListener);

		recordAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return records.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Rows are recycled; the holder caches the looked-up views per row, and every
				// image slot is reset below before this record's pictures are shown.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.item_dropby_record, parent, false);
				}
				ViewHolder viewHolder = ViewHolderUtil.get(convertView);
				TextView nameView = (TextView) viewHolder.findView(
						convertView, R.id.item_dropby_record_nameView);
				TextView timeView = (TextView) viewHolder.findView(
						convertView, R.id.item_dropby_record_timeView);
				TextView statusView = (TextView) viewHolder.findView(
						convertView, R.id.item_dropby_record_statusView);
				TextView bodyView = (TextView) viewHolder.findView(convertView,
						R.id.item_dropby_record_contentView);
				View imagesLayoutView = viewHolder.findView(convertView,
						R.id.item_dropby_record_imgLayout);
				// Each row has a 3×3 grid: three row layouts with three image views each, nine
				// slots in all.
				View[] imageLayouts = new View[3];
				ImageView[] images = new ImageView[9];

				// 按行列拼出图片的资源名，如 item_dropby_record_img01
				for (int i = 0; i < images.length; i++) {
					// For i = 5 the name becomes row 5/3 = 1 and column 5%3 = 2, giving
					// item_dropby_record_img12; i = 0 gives img00.
					images[i] = (ImageView) viewHolder.findView(
							convertView,
							ResourceLookup.getId(
									DropByStudent.this,
									"item_dropby_record_img"
											+ i / 3 + i % 3));
				}

				for (int i = 0; i < imageLayouts.length; i++) {
					// The row layouts are named item_dropby_record_imgLayout0 to imgLayout2; i is
					// already below 3, so i % 3 equals i.
					imageLayouts[i] = viewHolder
							.findView(
									convertView,
									ResourceLookup.getId(DropByStudent.this,
											"item_dropby_record_imgLayout"
													+ (i % 3)));
				}

				final DropByRecord.DataBean record = records.get(position);
				nameView.setText(record.getName());
				timeView.setText(record.getTime());
				statusView.setText(record.getStatus());
				bodyView.setText(record.getContent());

				// Records without pictures hide the whole grid.
				if (record.getImages().size() == 0) {
					imagesLayoutView.setVisibility(View.GONE);
				} else {
					imagesLayoutView.setVisibility(View.VISIBLE);
					// Every slot is reset first, because a recycled row may still show the
					// previous record's rows, pictures and click handlers.
					for (int i = 0; i < imageLayouts.length; i++)
						imageLayouts[i].setVisibility(View.GONE);
					for (int i = 0; i < images.length; i++) {
						// INVISIBLE rather than GONE keeps unused slots in a shown row taking
						// space, so the visible pictures keep their grid positions.
						images[i].setVisibility(View.INVISIBLE);
						images[i].setOnClickListener(null);
					}
					int imagesCount = record.getImages().size();
					// Shows only as many grid rows as needed: 4 pictures give (4-1)/3 = 1, so rows
					// 0 and 1 appear, while 3 pictures give row 0 only.
					for (int i = 0; i <= (imagesCount - 1) / 3; i++) {
						imageLayouts[i].setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < imagesCount; i++) {
						images[i].setVisibility(View.VISIBLE);
						// Skips loading while the list scrolls, so a fast fling does not start
						// image requests for every row passing by.
						if (!scrollListener.isScrolling()) {
							ImageLoader.load(DropByStudent.this, images[i],
									record.getImages().get(i).getOriginal());
						}
						// Captures the slot position so the viewer opens at the tapped picture,
						// with the full list of this record's original URLs.
						final int index = i;
						images[i].setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								List<String> originals = new ArrayList<>();
								for (DropByRecord.DataBean.ImagesBean image : record.getImages()) {
									originals.add(image.getOriginal());
								}
								MediaShowActvity.start(DropByStudent.this,
										originals, index);
							}
						});
					}
				}

				return convertView;
			}
		};

		historyListView.setAdapter(recordAdapter);
		// Only pull-down refresh is enabled; the pull-up handler is left empty.
		historyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void onImagesSelected() {
		// 只保留最后两个子视图
		if (imageLayout.getChildCount() > 2) {
			// Thumbnails are always inserted at index 0, so removing from the front clears the
			// previous set while the last two children stay; a new pick replaces the earlier
			// thumbnails.
			imageLayout.removeViews(0, imageLayout.getChildCount() - 2);
		}
		// 复制选中的图片
		List<String> copiedImages = new ArrayList<>();
		for (int i = 0; i < selectedImages.size(); i++) {
			// Each copy is named dropby_<current millis>_<index> in the app storage directory; the
			// index keeps names distinct when the clock has not moved between iterations. A failed
			// copy is only logged, and that picture drops out of the selection.
			File f = new File(StorageDirs.getDir(getApplicationContext()), "dropby_"
					+ System.currentTimeMillis() + "_" + i);
			try {
				FileUtil.copy(new File(selectedImages.get(i)), f);
				copiedImages.add(f.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// From here selectedImages lists only the copies that succeeded, so the uploads read from
		// app storage.
		selectedImages.clear();
		selectedImages.addAll(copiedImages);

		for (int i = 0; i < selectedImages.size(); i++) {
			final String path = selectedImages.get(i);
			final View itemView = getLayoutInflater().inflate(
					R.layout.item_media_select, null);
			ImageView thumbnailView = (ImageView) itemView
					.findViewById(R.id.item_media_select_thumbnailView);
			ImageView deleteView = (ImageView) itemView
					.findViewById(R.id.item_media_select_delView);
			thumbnailView.setImageURI(Uri.fromFile(new File(path)));
			// Deleting removes both the thumbnail and its path from the selection.
			deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageLayout.removeView(itemView);
					selectedImages.remove(path);
				}
			});
			// Inserting at index 0 puts each new thumbnail in front of the previous one, so the
			// last picked picture appears first and the two trailing children stay at the end.
			imageLayout.addView(itemView, 0, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void bindListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dropTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dropTab.setSelected(true);
				summaryTab.setSelected(false);
				// Thumbnails are hidden for plain notes; selectedImages is kept, but
				// submitTextOnly never sends it.
				imageLayout.setVisibility(View.GONE);
				submitType = TYPE_NORMAL;
				tipsView.setText("*不会发送通知到学员端");
			}
		});

		summaryTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dropTab.setSelected(false);
				summaryTab.setSelected(true);
				imageLayout.setVisibility(View.VISIBLE);
				submitType = TYPE_SUMMARY;
				tipsView.setText("*阶段总结会发送通知到学员端");
			}
		});

		imageUploadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the chooser's shared settings before launching it: no preselected
				// pictures and a limit of nine, matching the nine slots of the record grid. The
				// result arrives later through imageReceiver.
				PickerSettings.setSelectedCount(0);
				PickerSettings.setMaxCount(9);
				PickerSettings.prepare();
				Intent intent = new Intent(DropByStudent.this,
						HomeFragmentActivity.class);
				startActivity(intent);
			}
		});

		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only text is refused before anything is sent, in either
				// mode.
				if (contentEdit.getText().toString().trim().equals("")) {
					showToast("请输入内容再点击提交");
				} else {
					if (submitType == TYPE_SUMMARY)
						submitWithImages();
					else
						submitTextOnly();
				}
			}
		});

		historyListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadHistory();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// donothing
					}
				});
	}

	/**
	 * Plain notes post with an empty image string; submitPhaseInfo's onFinish dismisses the
	 * dialog.
	 */
	private void submitTextOnly() {
		final Dialog dialog = showLoadingDialog(TAG, true, true);
		submitPhaseInfo(dialog, "");
	}

	private void submitWithImages() {
		// A summary with no pictures takes the same path as a plain note, but still posts type 1.
		if (selectedImages.size() == 0) {
			final Dialog dialog = showLoadingDialog(TAG, true, true);
			submitPhaseInfo(dialog, "");
		} else {
			// 先从服务器获取到Token，再进行上传
			final Dialog dialog = showLoadingDialog(TAG, false, false);
			// Fetches an upload token for the current user before any picture is sent.
			ApiRequest.request(this, 1,
					"https://www.clubservice.example/clientapi/requestToken.php", TAG, QNToken.class,
					new String[] { "uid" },
					new String[] { UserSession.getUid(this) },
					new ApiRequest.ApiCallback<QNToken>() {

						@Override
						public void onStart() {
							// do nothing
						}

						@Override
						public void onSuccess(QNToken result) {
							if (result.isOK()) {
								final String uploadToken = result.getData();

								// The counter counts finished uploads and also serves as the index
								// of the next file, so the pictures go strictly one at a time in
								// list order.
								final Counter counter = new Counter(0);
								/*
								 * 确保只有最后一个上传完成才执行 list刚好为上传成功的数量
								 */
								final UploadManager uploadManager = new UploadManager();
								final List<String> list = new ArrayList<>();
								final UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {

									@Override
									public void complete(String uri,
											ResponseInfo info,
											JSONObject response) {
										if (UploadErrorCheck
												.isSuccess(info.error)) {
											list.add(JsonUtil.getString(
													response, "key"));
											// 当所有图片都上传成功了，再调用接口上传文字
											counter.increment();
											// With three pictures, the completions raise the
											// counter to 1 and then 2, each time starting the
											// upload of selectedImages[1] or [2]. The third
											// completion sees 3 == size and posts the joined keys.
											if (counter.getValue() == selectedImages
													.size()) {
												submitPhaseInfo(dialog,
														joinImageUrls(list));
											} else {
												// Passes itself as the handler, so each completion
												// chains the next upload.
												uploadManager
														.put(selectedImages
																.get(counter
																		.getValue()),
																null,
																uploadToken
																		.trim(),
																this,
																null);
											}
										} else {
											// A failed upload stops the chain: nothing is posted,
											// and the keys gathered so far are dropped with this
											// handler.
											ToastUtil.show(
													getApplicationContext(),
													"上传文件过程中失败，请重试...");
											dialog.dismiss();
										}
									}
								};
								// Starts the chain with the first picture; the token is trimmed
								// before use.
								uploadManager.put(selectedImages.get(0), null,
										uploadToken.trim(),
										upCompletionHandler, null);
							} else {
								showToast("上传图片失败，请检查网络后重试");
								dialog.dismiss();
							}
						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onError(String msg) {
							// Errors and cancellation close the dialog here, because no later step
							// will.
							dialog.dismiss();
							showToast("上传图片失败，请检查网络后重试");
						}

						@Override
						public void onCancel() {
							dialog.dismiss();
						}
					});
		}
	}

	/**
	 * Joins the keys with ';' and then drops the trailing separator: ["a", "b"] gives "a;b;" and
	 * then "a;b". It is only called once every upload has succeeded, so at least one key is
	 * present.
	 */
	private String joinImageUrls(List<String> imageUrls) {
		StringBuffer sb = new StringBuffer();
		for (String url : imageUrls) {
			sb.append(url);
			sb.append(";");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Posts the note with the current text and submitType; images is the ';'-joined key list or
	 * empty. onFinish closes the dialog whatever the outcome.
	 */
	private void submitPhaseInfo(final Dialog dialog, String images) {

		ApiRequest.request(this, 1,
				"https://www.clubservice.example/clientapi/addStudentPhaseinfo.php", TAG, BaseBean.class,
				new String[] { "bucket", "uid", "imgs", "studentID", "type",
						"msg" },
				new String[] { "", UserSession.getUid(this), images,
						studentId, submitType + "",
						contentEdit.getText().toString().trim() },
				new ApiRequest.ApiCallback<BaseBean>() {

					@Override
					public void onCancel() {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(BaseBean result) {
						if (result.isOK()) {
							showToast("提交成功");
							contentEdit.setText("");
							// After a success the form returns to its initial state, and
							// setRefreshing triggers a history reload through the pull-down
							// listener.
							selectedImages.clear();
							if (imageLayout.getChildCount() > 2) {
								imageLayout.removeViews(0,
										imageLayout.getChildCount() - 2);
							}
							historyListView.setRefreshing();
						} else {
							showToast("提交失败");
						}
					}

					@Override
					public void onFinish() {
						dialog.dismiss();
					}

					@Override
					public void onError(String msg) {
						showToast("提交失败");
					}
				});
	}

	/**
	 * Fetches this student's records and replaces the list contents on an OK result; an error or a
	 * non-OK response leaves the old rows shown. onFinish always ends the refresh indicator.
	 */
	private void loadHistory() {
		ApiRequest.request(this, 1,
				"https://www.clubservice.example/clientapi/postgenjinjilunew.php", TAG, DropByRecord.class,
				new String[] { "uid", "studentid" },
				new String[] { UserSession.getUid(this), studentId },
				new ApiRequest.ApiCallback<DropByRecord>() {

					@Override
					public void onCancel() {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(DropByRecord result) {
						if (result.isOK()) {
							records.clear();
							records.addAll(result.getData());
							recordAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFinish() {
						historyListView.onRefreshComplete();
					}

					@Override
					public void onError(String msg) {

					}
				});
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	private void unregisterImageReceiver() {
		unregisterReceiver(imageReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests still running under this TAG and unregisters the receiver that onCreate
		// registered.
		ApiRequest.cancel(this, TAG);
		unregisterImageReceiver();
	}
}
