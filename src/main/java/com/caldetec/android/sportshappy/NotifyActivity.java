/*
 * Shows the signed-in user's notifications for one category at a time. The category is picked from
 * a popup, and rows are built by ItemViewUtil. Each category keeps its own cached list in
 * dataCache and its own next page number in pageNos. Pulling down reloads page one and replaces
 * that cache, and pulling up fetches the stored page and appends it. Picking a category reuses its
 * cache if it has one and otherwise fetches page one. The loaded flag is false while a load runs,
 * and the popup ignores category picks until it turns true again.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.fragments.TypeSelectView;
import com.caldetec.android.sportshappy.utils.RoleUtil;
import com.caldetec.android.sportshappy.utils.ToastUtil;
import com.caldetec.android.sportshappy.utils.UserSession;
import com.caldetec.android.sportshappy.utils.ItemViewUtil;
import com.caldetec.android.sportshappy.utils.PopupUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.RequestParams;
import common.ResponseCallback;
import common.HttpTask;
import common.JsonUtil;
import common.DeviceUtil;
import common.MapUtil;
import common.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import com.caldetec.android.sportshappy.utils.IntentUtil;

@SuppressLint({"CutPasteId", "InflateParams", "UseSparseArrays"})
public class NotifyActivity extends BaseActivity {
    private static final String TAG = "NotifyActivity";

    // 通知分类名称
    public static final String[] typeNames = {"全部通知", "请假通知", "上课通知", "课后总结提醒","申请状态通知","点名通知","其他"};

    private View rootView;
    private ImageButton backButton;
    private ImageButton newNotifyButton;
    private ImageButton historyButton;
    private LinearLayout typeLayout;
    private TextView typeView;

    private PullToRefreshListView listView;

    private BaseAdapter adapter;
    // Backing list read by the adapter; after each load it is emptied and refilled from the
    // current category's cache.
    private List<Map<String, Object>> items = new ArrayList<>();

    private int typeIndex = 0; // 当前选择的类型

    // 网络请求数据缓存
    private Map<Integer, List<Map<String, Object>>> dataCache = new HashMap<>();
    // Next page to request per category; after a successful load it holds the page just fetched
    // plus one.
    private Map<Integer, Integer> pageNos = new HashMap<>();

    // False from the start of loadData until the success handler, the error handler or the cache
    // branch sets it back to true.
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initAdapter();
        bindListeners();

        // The first load is deferred by 500 ms; putting the list into the refreshing state hands
        // control to the pull-down listener, which calls refreshData.
        getHandler().postDelayed(new Runnable() {
            public void run() {
                listView.setRefreshing(true);
            }
        }, 500);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-entering the activity with a new intent reloads the current category from page one.
        listView.setRefreshing(true);
    }

    // True when every cached category list is empty, including when nothing has been cached yet,
    // since the loop then runs zero times.
    private boolean isDataEmpty() {
        for (List<Map<String, Object>> list : dataCache.values()) {
            if (list.size() != 0)
                return false;
        }

        return true;
    }

    @Override
    protected void onBack() {
        super.onBack();
        // The result tells the caller whether any category has at least one loaded notification:
        // RESULT_OK if so, RESULT_CANCELED otherwise.
        if (isDataEmpty()) {
            Log.v(TAG, "数据为空");
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
            Log.v(TAG, "数据不为空");
        }
    }

    private void initViews() {
        rootView = getLayoutInflater().inflate(R.layout.notify, null);
        listView = (PullToRefreshListView) rootView
                .findViewById(R.id.notify_listView);
        backButton = (ImageButton) rootView.findViewById(R.id.notify_backBtn);
        newNotifyButton = (ImageButton) rootView
                .findViewById(R.id.notify_newNorifyBtn);
        historyButton = (ImageButton) rootView
                .findViewById(R.id.notify_historyNotifyBtn);
        typeLayout = (LinearLayout) rootView
                .findViewById(R.id.notify_notifyTypeLayout);
        typeView = (TextView) rootView.findViewById(R.id.notify_typeView);
    }

    private void initAdapter() {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows come from ItemViewUtil as item kind 14, built from the shared items list
                // and given the adapter itself.
                return ItemViewUtil.getItemView(NotifyActivity.this, convertView, items,
                        position, 14, adapter);
            }
        };

        listView.setAdapter(adapter);

        // 设置可以上拉和下拉刷新
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // Role 1 starts with the compose button hidden; handleSuccess shows it again whenever the
        // server reports isAddAvaliable as true.
        if (RoleUtil.getRole(this) == 1) {
            newNotifyButton.setVisibility(View.GONE);
        } else {
            newNotifyButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBack runs before finish so the result it sets is the one delivered to the
                // caller.
                onBack();
                finish();
            }
        });

        newNotifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newNotifyIntent = new Intent(NotifyActivity.this,
                        NewNotifyActivity.class);
                IntentUtil.startActivity(NotifyActivity.this, newNotifyIntent);
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent historyIntent = new Intent(NotifyActivity.this,
                        HistoryNotifyActivity.class);
                IntentUtil.startActivity(NotifyActivity.this, historyIntent);
            }
        });

        // 点击弹出分类选择信息
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every click and captured by the listeners below so
                // either one can dismiss it.
                final PopupWindow popup = new PopupWindow(NotifyActivity.this);

                TypeSelectView typeSelect = new TypeSelectView(
                        NotifyActivity.this, typeIndex,
                        new TypeSelectView.OnTypeSelectListener() {
                            @Override
                            public void onTypeSelected(int typeCode) {
                                LogUtil.log(TAG, "点击的是；" + typeCode);
                                // handleSuccess reads typeIndex when the response arrives, so
                                // switching category during a load would file that response under
                                // the new category; the pick is dropped, but the popup still
                                // closes.
                                if (loaded) {
                                    selectType(typeCode);
                                }
                                popup.dismiss();
                            }
                        });

                PopupUtil.configure(popup, typeSelect.getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // 点击空白部分关闭
                typeSelect.getView().findViewById(R.id.notify_type_select_root)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popup.dismiss();
                            }
                        });

                popup.showAsDropDown(typeLayout);
            }
        });
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // refresh=true requests page 1 and replaces the cache; check=true forces the request even
        // when a cache exists.
        loadData(true, true);
    }

    /**
     * 加载更多数据
     */
    private void loadMore() {
        // refresh=false requests the stored page number and appends to the cache; check=true
        // forces the server call.
        loadData(false, true);
    }

    /**
     * 获取当前页数
     */
    private int getPageNo(int typeCode) {
        // Returns the entry for the current typeIndex and stores 1 for it first if it has none, so
        // a pull-up before any load requests page 1.
        if (pageNos.get(typeIndex) == null) {
            pageNos.put(typeIndex, 1);
        }

        return pageNos.get(typeIndex);
    }

    /**
     * 设置当前页数
     */
    private void setPageNo(int typeCode, int pageNo) {
        // Called only after a successful response, so failed loads leave the page number
        // unchanged.
        pageNos.put(typeCode, pageNo);
    }

    /**
     * 提供一个外部调用的通知分类切换方法
     *
     * @param typeCode
     */
    public void selectType(int typeCode) {
        // check=false means a category that already has a cache is shown at once without a
        // request; an uncached one fetches page 1.
        typeIndex = typeCode;
        typeView.setText(typeNames[typeIndex]);
        loadData(true, false);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * 加载当前分类的通知列表
     *
     * @param refresh 为true时从第一页加载
     * @param check   为true时总是从服务器获取，否则优先使用缓存
     */
    private void loadData(boolean refresh, boolean check) {
        // Cleared before either branch, so category picks stay blocked until the response or cache
        // copy completes.
        loaded = false;

        // The network path runs when the caller forces it or when this category has no cache yet.
        if (check || dataCache.get(typeIndex) == null) {
            LogUtil.log(TAG, "没有当前所选分类的数据，从服务器端获取..");

            // The request carries the platform code "1", device id, user id, category, page number
            // and a fixed page size of 15; the page is "1" on refresh, otherwise the stored page.
            Map<String, Object> header = RequestParams
                    .build("https://www.appserver.example/clientapi/getNewsList.php",
                            new String[]{"os", "deviceID", "uid", "type",
                                    "pageNo", "pageSize"}, new String[]{
                                    "1",
                                    DeviceUtil.getDeviceId(this),
                                    UserSession.getUid(this),
                                    typeIndex + "",
                                    refresh ? "1"
                                            : String
                                            .valueOf(getPageNo(typeIndex)),
                                    "15"});

            new HttpTask(this, new ResponseCallback() {
                public void onResponse(String result, String error) {
                    // The refresh indicator is stopped on every response, including network
                    // failures and server errors.
                    listView.onRefreshComplete();

                    if (result == null) {
                        showError("由于网络原因，获取通知列表失败..");
                        return;
                    }

                    JSONObject json = JsonUtil.parse(result);
                    String flag = JsonUtil.getFlag(json);
                    String msg = JsonUtil.getMessage(json);

                    // The server flag must parse as an integer; only 1 counts as success, and any
                    // other value shows the server's message.
                    switch (Integer.parseInt(flag)) {
                        case 1:
                            handleSuccess(json);
                            break;

                        default:
                            showError(msg);
                            break;
                    }
                }

                private void handleSuccess(JSONObject json) {
                    LogUtil.log(TAG, "从服务器获取数据成功：" + json);

                    JSONObject data = JsonUtil.getData(json);

                    // The flag arrives as a string; only "true" shows the two buttons, and false
                    // leaves their visibility as it was rather than hiding them.
                    boolean isAddAvaliable = Boolean.parseBoolean(JsonUtil
                            .getString(data, "isAddAvaliable"));

                    if (isAddAvaliable) {
                        newNotifyButton.setVisibility(View.VISIBLE);
                        historyButton.setVisibility(View.VISIBLE);
                    }

                    JSONArray array = JsonUtil.getArray(data, "notifys");
                    List<Map<String, Object>> maps = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = JsonUtil.getObjectAt(array, i);
                        // Every notification is flattened into a map under these keys before any
                        // type-specific extras are added.
                        String[] keys = {"type", "id", "title", "from",
                                "fromCourse", "message", "needReceipt", "time",
                                "isHandled", "isAccept"};
                        Map<String, Object> map = MapUtil.toMap(keys,
                                JsonUtil.getValues(obj, keys));

                        // Type 3 adds courseID from the "extra" object; type 4 adds four
                        // club-invite fields, and only when "extra" is present; other types keep
                        // just the base keys.
                        int type = Integer.parseInt(map.get("type").toString());
                        switch (type) {
                            case 3:
                                JSONObject extra_studentNotify = JsonUtil.getObject(obj,
                                        "extra");
                                String courseID_studentNotify = JsonUtil.getString(extra_studentNotify, "courseID");
                                map.put("courseID", courseID_studentNotify);
                                break;
                            case 4:
                                JSONObject extra = JsonUtil.getObject(obj, "extra");
                                if (extra != null) {
                                    String clubID = JsonUtil.getString(extra, "clubID");
                                    String requestCode = JsonUtil.getString(extra, "requestCode");
                                    String isInviteHandle = JsonUtil.getString(extra, "isInviteHandle");
                                    String isInviteAccept = JsonUtil.getString(extra, "isInviteAccept");


                                    map.put("clubID", clubID);
                                    map.put("requestCode", requestCode);
                                    map.put("isInviteHandle", isInviteHandle);
                                    map.put("isInviteAccept", isInviteAccept);
                                }

                                break;
                        }
                        maps.add(map);

                    }

                    // Example: after a refresh the next page becomes 2; a later pull-up with
                    // stored page 2 requests page 2 and then stores 3.
                    setPageNo(typeIndex, (refresh ? 1 : getPageNo(typeIndex)) + 1);

                    // A refresh replaces the category's cache; a load-more appends to it, or
                    // creates it if the category had none.
                    if (refresh) {
                        dataCache.put(typeIndex, maps);
                    } else {
                        if (dataCache.get(typeIndex) == null) {
                            dataCache.put(typeIndex, maps);
                        } else {
                            dataCache.get(typeIndex).addAll(maps);
                        }
                    }

                    // Items are copied out of the cache rather than sharing its list, so later
                    // appends to the cache do not reach the adapter until the next copy.
                    items.clear();
                    items.addAll(dataCache.get(typeIndex));
                    adapter.notifyDataSetChanged();
                    loaded = true;

                    try {
                        // A NOTIFY_READ broadcast goes out after every successful load; a failure
                        // to send is only printed, so the list stays shown.
                        Intent intent = new Intent("com.caldetec.android.sportshappy.NOTIFY_READ");
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Errors leave the cache, items and page number unchanged but set loaded so the
                // category popup works again.
                private void showError(String msg) {
                    ToastUtil.show(NotifyActivity.this, msg);
                    loaded = true;
                }
            }, true, false, null, -1, false, false).execute(header);
        } else {
            // Reached only from selectType when the picked category already has a cache; the page
            // number is not changed.
            LogUtil.log(TAG, "点击的当前分类下已经有数据了，不用从服务器端读取...");
            LogUtil.log(TAG, "获取到的数据为:" + dataCache.get(typeIndex));
            items.clear();
            items.addAll(dataCache.get(typeIndex));
            adapter.notifyDataSetChanged();
            loaded = true;
        }
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    @Override
    public View getContentView() {
        return rootView;
    }
}
