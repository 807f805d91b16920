/*
 * Shows a paged list of service providers loaded by POST from a remote endpoint, and lets the user
 * narrow it with three drop-down menus: task type, volume order and good-rate order. onCreate
 * builds the views and, when the network is up, loads page 1. Pulling up loads the next page,
 * while picking a menu item restarts at page 1, empties the list and reloads. Every load writes
 * pageNum and any chosen filters into the shared map, appends the parsed rows to mUserInfoModels
 * and posts message 2 to mHandler, which creates the adapter the first time and refreshes it
 * afterwards. All three menus use one popup builder, which takes a callback that fills its
 * ListView.
 */
package com.zalmenia.buytime_android.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.BuyTimeServiceListAdapter;
import com.zalmenia.buytime_android.adapter.BuyTimeServiceTopMenuAdapter;
import com.zalmenia.buytime_android.adapter.TaskListTopSelectQueryConditionAdapter;
import com.zalmenia.buytime_android.model.BuyTimeTopMenuModel;
import com.zalmenia.buytime_android.model.TaskListSortConditionModel;
import com.zalmenia.buytime_android.model.UserInfoModel;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.widget.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyTimeServiceListFragmentActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "BuyTimeServiceListFragmentActivity";

    private PullRefreshListView mBuyTimeServiceList;

    private Button btnAddTask;

    /**
     * llContentBlock, unlike the three menu bars, is part of the popup content and is reassigned
     * each time a popup is built, so it refers to the newest popup.
     */
    private LinearLayout llBuyTimeSelectTypeNameSort, llBuyTimeVolume, llGoodRate, llContentBlock;

    private TextView tvBuyTimeSelectTypeNameSort, tvBuyTimeVolumeSort, tvGoodRateSort, tvIsNetWorking;

    /**
     * pbTopSelectorLoading is likewise taken from the newest popup each time one is built, so the
     * fill callbacks toggle that popup's spinner.
     */
    private ProgressBar pbTopSelectorLoading, pbLoading;

    /**
     * The filters chosen on this screen; onCreate clears them, so a new visit starts with none.
     * An empty string means no filter is chosen in that menu.
     */
    private static String mTypeIdStr = "", mBuyTimeVolume = "", mBuyTimeGoodRate = "";

    /**
     * Created lazily on the first message 2 over mUserInfoModels; after that, mHandler only calls
     * notifyDataSetChanged on it.
     */
    private BuyTimeServiceListAdapter mAdapter;

    /**
     * mIndex is the 1-based page number sent as pageNum. It starts at 1, is reset to 1 when a
     * filter is picked and goes up by one on each load-more.
     * A load-more that fails puts it back.
     */
    private int mTypeId, mIsEnsure, mIndex = 1;

    private String mTypeName;

    private RequestQueue mRequestQueue;

    private AppContext mAppContext;

    /**
     * Request parameters shared by every list request. initDatas overwrites pageNum on each call
     * and the menu handler adds filter keys. This class puts keys and never removes them, so a
     * filter key stays in the map for the life of the activity once it is set.
     */
    private Map<String, String> map = new HashMap<String, String>();

    /**
     * Backing list of the adapter. Loads append to it and a menu pick clears it, so it holds every
     * page loaded since the last filter change.
     */
    List<UserInfoModel> mUserInfoModels = new ArrayList<UserInfoModel>();

    /**
     * Receives the delayed message 1 that onCreate posts when there is no network.
     */
    private IsNetWorkHandler mIsNetWorkHandler = new IsNetWorkHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.buy_time_service_list_layout);
        // The filter fields are static, so without this reset the values from an earlier instance
        // would feed the first menu pick on this screen.
        mTypeIdStr = mBuyTimeVolume = mBuyTimeGoodRate = "";

        // The request queue comes from the application object, so requests from this screen go
        // into that shared queue.
        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();

        TextView mTitle = (TextView) findViewById(R.id.tvAppCommonTitleName);
        mTitle.setText("服务商");

        appCommonedBack();

        initView();

        // When offline, no request is sent; message 1 is posted to mIsNetWorkHandler 10 seconds
        // later instead.
        if (mAppContext.isNetWorkConnected()) {
            initDatas(mIndex, map, false);
        } else {
            mIsNetWorkHandler.sendEmptyMessageDelayed(1, 10 * 1000);
        }

        // Must run after initView, because it registers on mBuyTimeServiceList, which initView
        // assigns.
        setListener();
    }

    private void isNetWorking() {

    }

    /**
     * Sends the list request for page index with the given parameters. isDownLoad is true for
     * load-more: it skips the blocking dialog and rolls mIndex back on failure. For example, a
     * failed load-more of page 3 sets mIndex to 2, so the next pull asks for page 3 again. Results
     * are always appended, so a caller that wants a fresh list must clear mUserInfoModels first.
     */
    private void initDatas(final int index, Map<String, String> map, final boolean isDownLoad) {
        final String url = "http://time.service.example/api/Home/getUserListByTaskTypeId/token/YOUR_API_TOKEN";

        // pageNum is written into the map passed in, which is the shared field, so it stays there
        // until the next call overwrites it.
        map.put("pageNum", String.valueOf(index));
        Log.i(TAG, "时间达人请求的URL===========" + url);
        Log.i(TAG, "时间达人请求的参数===========" + map.toString());

        if (!isDownLoad) {
            showProgressDialog(getString(R.string.system_loading));
        }

        Request<JSONObject> userListRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!isDownLoad) {
                        hidProgressDialog();
                    }

                    // If isDataValid rejects the response, a first load or filter reload leaves
                    // the list as it is and posts no refresh.
                    if (CommonHttp.isDataValid(response)) {
                        Log.i(TAG, "返回时间达人列表Json数据===" + response.toString());
                        JSONArray jsonArray = response.getJSONArray("result");

                        // getString throws if any element lacks one of the expected keys. The
                        // catch below then drops the whole page, because addAll is never reached.
                        List<UserInfoModel> infoModels = parserJson(jsonArray);
                        // Both branches post message 2, which binds the adapter or refreshes it.
                        if (infoModels != null) {
                            mUserInfoModels.addAll(infoModels);
                            mHandler.sendEmptyMessage(2);
                        } else {
                            mHandler.sendEmptyMessage(2);
                        }
                    } else if (isDownLoad) {//加载更多失败：页码退回，下次上拉重新加载这一页
                        mIndex = index - 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isDownLoad) {
                        mIndex = index - 1;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isDownLoad) {
                    hidProgressDialog();
                }

                // The toast appears for every failed request, including a load-more, and the
                // blocking dialog is hidden only when it was shown.
                showToast(getString(R.string.net_work_error));
                if (isDownLoad) {//加载更多失败：页码退回，下次上拉重新加载这一页
                    mIndex = index - 1;
                }
                isNetWorking();
            }
        }, map);
        mRequestQueue.add(userListRequest);
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Row clicks go to this activity's onItemClick.
        mBuyTimeServiceList = (PullRefreshListView) findViewById(R.id.lvBuyTimeServerList);
        mBuyTimeServiceList.setOnItemClickListener(this);

        btnAddTask = (Button) findViewById(R.id.btnAdd);
        btnAddTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewActivity(SelectTaskTypeFragmentActivity.class);
            }
        });

        llBuyTimeSelectTypeNameSort = (LinearLayout) findViewById(R.id.llBuyTimeSelectTypeNameSort);
        llBuyTimeVolume = (LinearLayout) findViewById(R.id.llBuyTimeVolume);
        llGoodRate = (LinearLayout) findViewById(R.id.llGoodRate);

        tvBuyTimeSelectTypeNameSort = (TextView) findViewById(R.id.tvBuyTimeSelectTypeNameSort);
        tvBuyTimeVolumeSort = (TextView) findViewById(R.id.tvBuyTimeVolumeSort);
        tvGoodRateSort = (TextView) findViewById(R.id.tvGoodRateSort);

        llBuyTimeSelectTypeNameSort.setOnClickListener(new TopListViewSelectListener());
        llBuyTimeVolume.setOnClickListener(new TopListViewSelectListener());
        llGoodRate.setOnClickListener(new TopListViewSelectListener());
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // The page number is advanced before the request, so with no filter change the loads ask
        // for pages 1, 2, 3 and so on.
        mBuyTimeServiceList.setOnPullToResfeshListener(new PullRefreshListView.OnPullToRefreshListener() {
            @Override
            public void onLoadMoreData() {
                mIndex += 1;
                initDatas(mIndex, map, true);

                new Handler().postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        mBuyTimeServiceList.loadComplete();
                    }
                }, 20 * 1000);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is fetched through the list view. The provider's id and real name are passed to
        // the profile screen under the keys userId and userName.
        UserInfoModel _InfoModel = (UserInfoModel) parent.getItemAtPosition(position);
        Bundle _Bundle = new Bundle();
        _Bundle.putString("userId", _InfoModel.getUserId());
        _Bundle.putString("userName", _InfoModel.getRealName());
        openNewActivity(PersonHomePageFragmentActivity.class, _Bundle);
    }

    /**
     * Turns each array element into a UserInfoModel, in array order, from nine string fields. An
     * empty array gives an empty list, and a missing key throws to the caller.
     */
    private List<UserInfoModel> parserJson(JSONArray jsonArray) throws Exception {
        List<UserInfoModel> userInfoList = new ArrayList<UserInfoModel>();

        UserInfoModel userInfoModel;

        JSONObject _NodeJsonObject;

        int _JsonArraySize = jsonArray.length();

        for (int i = 0; i < _JsonArraySize; i++) {

            _NodeJsonObject = jsonArray.getJSONObject(i);
            userInfoModel = new UserInfoModel();

            userInfoModel.setUserId(_NodeJsonObject.getString("user_id"));
            userInfoModel.setRealName(_NodeJsonObject.getString("real_name"));
            userInfoModel.setUserName(_NodeJsonObject.getString("user_name"));
            userInfoModel.setIcon(_NodeJsonObject.getString("icon"));
            userInfoModel.setTitle(_NodeJsonObject.getString("title"));
            userInfoModel.setBriefIntroduction(_NodeJsonObject.getString("brief_introduction"));
            userInfoModel.setProfile(_NodeJsonObject.getString("profile"));
            userInfoModel.setVolume(_NodeJsonObject.getString("volume"));
            userInfoModel.setGoodRate(_NodeJsonObject.getString("goodrate"));

            userInfoList.add(userInfoModel);
        }

        return userInfoList;
    }

    /**
     * Handles only message 2. The first time it creates the adapter over mUserInfoModels; after
     * that it calls notifyDataSetChanged, which also covers the list being cleared before a
     * reload.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 2) {
                if (mAdapter == null) {
                    mAdapter = new BuyTimeServiceListAdapter(BuyTimeServiceListFragmentActivity.this, mUserInfoModels);
                    mBuyTimeServiceList.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * <p/>
     * 顶部列表菜单监听
     */
    private class TopListViewSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each menu bar opens the same popup. They differ only in the callback that fills the
            // popup's list and in the flag that tells the item handler which filter to set.
            switch (v.getId()) {
                case R.id.llBuyTimeSelectTypeNameSort:
                    showTaskTypeSelectWindow(v, new SetSelectTopListViewData() {
                        @Override
                        public void setListViewData(ListView listView) {
                            setTaskTypeList(listView);
                        }
                    }, "type");
                    break;
                case R.id.llBuyTimeVolume:
                    showTaskTypeSelectWindow(v, new SetSelectTopListViewData() {
                        @Override
                        public void setListViewData(ListView listView) {
                            setVolumeQuerySort(listView);
                        }
                    }, "volume");
                    break;
                case R.id.llGoodRate:
                    showTaskTypeSelectWindow(v, new SetSelectTopListViewData() {
                        @Override
                        public void setListViewData(ListView listView) {
                            setGoodRateQuerySort(listView);
                        }
                    }, "goodRate");
                    break;
            }
        }
    }

    /**
     * 填充顶部菜单
     */
    private void showTaskTypeSelectWindow(View view, SetSelectTopListViewData listViewData, final String flag) {
        //泡泡窗口
        View contentView = LayoutInflater.from(this).inflate(R.layout.task_top_select_popuwindow_layout, null);

        ListView taskType = (ListView) contentView.findViewById(R.id.lvTaskListSelectPopuWindow);

        LinearLayout llTaskTopPopuWindow = (LinearLayout) contentView.findViewById(R.id.llTaskTopPopuWindow);
        // Kept in fields so that the fill callbacks, which may finish later, reach this popup's
        // spinner and content block.
        pbTopSelectorLoading = (ProgressBar) contentView.findViewById(R.id.pbTopSelectorLoading);
        llContentBlock = (LinearLayout) contentView.findViewById(R.id.llContentBlock);
        // The list is handed to the callback before the popup is shown. The type menu fills it
        // later from a network response, and the other two fill it from an AsyncTask.
        listViewData.setListViewData(taskType);

        // The popup is full screen and focusable; the click handler on llTaskTopPopuWindow below
        // dismisses it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));
        popupWindow.showAsDropDown(view);

        taskType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any pick restarts paging at page 1.
                mIndex = 1;

                if (flag.equals("type")) {
                    BuyTimeTopMenuModel model = (BuyTimeTopMenuModel) parent.getItemAtPosition(position);
                    tvBuyTimeSelectTypeNameSort.setText(model.getTypeName());

                    String typeId = model.getTypeId();
                    // An id equal to "全部" clears the type filter; any other id becomes the filter
                    // value.
                    if (typeId.equals("全部")) {
                        mTypeIdStr = "";
                    } else {
                        mTypeIdStr = typeId;
                    }
                }

                if (flag.equals("volume")) {
                    TaskListSortConditionModel conditionModel = (TaskListSortConditionModel) parent.getItemAtPosition(position);
                    // The row's tag becomes the filter value and its name becomes the bar's label,
                    // for this menu and for the good-rate menu below.
                    mBuyTimeVolume = conditionModel.getTag();
                    tvBuyTimeVolumeSort.setText(conditionModel.getName());
                }

                if (flag.equals("goodRate")) {
                    TaskListSortConditionModel conditionModel = (TaskListSortConditionModel) parent.getItemAtPosition(position);
                    mBuyTimeGoodRate = conditionModel.getTag();
                    tvGoodRateSort.setText(conditionModel.getName());
                }

                /**
                 * 下面是组装好多key, 看能否进行查询
                 */
                if (!mTypeIdStr.equals("") && mBuyTimeVolume.equals("") && mBuyTimeGoodRate.equals("")) {
                    // The chain covers the seven combinations with at least one non-empty filter
                    // and puts only the non-empty ones. For example, type "5" with good rate
                    // "desc" and no volume reaches the last branch and puts taskTypeId and
                    // goodRate. When all three are empty, no branch runs and the map keeps what it
                    // already held.
                    map.put("taskTypeId", mTypeIdStr);
                } else if (mTypeIdStr.equals("") && !mBuyTimeVolume.equals("") && mBuyTimeGoodRate.equals("")) {
                    map.put("volume", mBuyTimeVolume);
                } else if (!mTypeIdStr.equals("") && !mBuyTimeVolume.equals("") && mBuyTimeGoodRate.equals("")) {
                    map.put("taskTypeId", mTypeIdStr);
                    map.put("volume", mBuyTimeVolume);
                } else if (mTypeIdStr.equals("") && mBuyTimeVolume.equals("") && !mBuyTimeGoodRate.equals("")) {
                    map.put("goodRate", mBuyTimeGoodRate);
                } else if (mTypeIdStr.equals("") && !mBuyTimeVolume.equals("") && !mBuyTimeGoodRate.equals("")) {
                    map.put("goodRate", mBuyTimeGoodRate);
                    map.put("volume", mBuyTimeVolume);
                } else if (!mTypeIdStr.equals("") && !mBuyTimeVolume.equals("") && !mBuyTimeGoodRate.equals("")) {
                    map.put("taskTypeId", mTypeIdStr);
                    map.put("goodRate", mBuyTimeGoodRate);
                    map.put("volume", mBuyTimeVolume);
                } else if (!mTypeIdStr.equals("") && mBuyTimeVolume.equals("") && !mBuyTimeGoodRate.equals("")) {
                    map.put("taskTypeId", mTypeIdStr);
                    map.put("goodRate", mBuyTimeGoodRate);
                }

                // The list is emptied and the adapter notified before the new request, so the old
                // rows disappear at once. The reload then fetches page 1 with the blocking dialog.
                popupWindow.dismiss();
                mUserInfoModels.clear();
                mHandler.sendEmptyMessage(2);//列表已清空，通知适配器
                initDatas(mIndex, map, false);
            }
        });

        // Taps on the outer layout close the popup without changing any filter.
        llTaskTopPopuWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 填充顶部数据接口
     * <p/>
     * 通过回掉方式去填充ListView
     */
    public interface SetSelectTopListViewData {
        /**
         * Called once per popup with its empty ListView, before the popup is shown; the
         * implementation may set the adapter later.
         */
        void setListViewData(ListView listView);
    }

    /**
     * 查询多个菜单
     */
    private void setTaskTypeList(final ListView listView) {
        // The spinner stays visible until valid data arrives. On a network error a toast is shown,
        // and on invalid data or a parse error nothing else changes.
        pbTopSelectorLoading.setVisibility(View.VISIBLE);
        String taskTypeUrl = "http://time.service.example/api/Home/taskTypeList/token/YOUR_API_TOKEN/pid/small";

        JsonObjectRequest taskTypeRequest = new JsonObjectRequest(Request.Method.GET, taskTypeUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (CommonHttp.isDataValid(jsonObject)) {
                        List<BuyTimeTopMenuModel> taskTypeList = new ArrayList<BuyTimeTopMenuModel>();
                        // A fixed first entry is added before the server's types, so the list is
                        // never empty and the size check below always passes.
                        taskTypeList.add(new BuyTimeTopMenuModel("all", "全部"));
                        JSONArray _JsonArray = jsonObject.getJSONArray("result");
                        int _JsonArraySize = _JsonArray.length();
                        for (int i = 0; i < _JsonArraySize; i++) {
                            JSONObject _NodeJsonObject = _JsonArray.getJSONObject(i);
                            BuyTimeTopMenuModel model = new BuyTimeTopMenuModel();
                            model.setTypeId(_NodeJsonObject.getString("id"));
                            model.setTypeName(_NodeJsonObject.getString("type_name"));
                            taskTypeList.add(model);
                        }

                        if (taskTypeList.size() > 0) {
                            pbTopSelectorLoading.setVisibility(View.GONE);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContentBlock.getLayoutParams();
                            // Gives the content block a 300-pixel bottom margin, and only for the
                            // type menu.
                            params.setMargins(0, 0, 0, 300);
                            llContentBlock.setLayoutParams(params);
                            listView.setAdapter(new BuyTimeServiceTopMenuAdapter(BuyTimeServiceListFragmentActivity.this, taskTypeList));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("网络错误 ， 请重试 ！");
            }
        });

        mRequestQueue.add(taskTypeRequest);
    }

    /**
     * 设置成交量排序
     */
    private void setVolumeQuerySort(final ListView listView) {

        // Builds the three fixed volume options, tagged all, asc and desc, on a background thread.
        // onPreExecute shows the popup's spinner, and onPostExecute hides it and sets the adapter.
        new AsyncTask<Void, Void, List<TaskListSortConditionModel>>() {

            @Override
            protected List<TaskListSortConditionModel> doInBackground(Void... params) {

                List<TaskListSortConditionModel> list;

                try {
                    list = new ArrayList<TaskListSortConditionModel>();
                    list.add(new TaskListSortConditionModel("all", "全部成交量"));
                    list.add(new TaskListSortConditionModel("asc", "成交量正序"));
                    list.add(new TaskListSortConditionModel("desc", "成交量倒序"));
                } catch (Exception e) {
                    e.printStackTrace();
                    list = null;
                }

                return list;
            }

            @Override
            protected void onPreExecute() {
                pbTopSelectorLoading.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(List<TaskListSortConditionModel> result) {
                if (result != null) {
                    pbTopSelectorLoading.setVisibility(View.GONE);
                    listView.setAdapter(new TaskListTopSelectQueryConditionAdapter(BuyTimeServiceListFragmentActivity.this, result));
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * 查询好评率
     *
     * @param listView
     */
    private void setGoodRateQuerySort(final ListView listView) {

        // Same steps as the volume menu, with good-rate options tagged all, asc and desc.
        new AsyncTask<Void, Void, List<TaskListSortConditionModel>>() {

            @Override
            protected List<TaskListSortConditionModel> doInBackground(Void... params) {

                List<TaskListSortConditionModel> list;

                try {
                    list = new ArrayList<TaskListSortConditionModel>();
                    list.add(new TaskListSortConditionModel("all", "全部好评"));
                    list.add(new TaskListSortConditionModel("asc", "好评正序"));
                    list.add(new TaskListSortConditionModel("desc", "好评倒序"));
                } catch (Exception e) {
                    e.printStackTrace();
                    list = null;
                }

                return list;
            }

            @Override
            protected void onPreExecute() {
                pbTopSelectorLoading.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(List<TaskListSortConditionModel> result) {
                if (result != null) {
                    pbTopSelectorLoading.setVisibility(View.GONE);
                    listView.setAdapter(new TaskListTopSelectQueryConditionAdapter(BuyTimeServiceListFragmentActivity.this, result));
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Handles only message 1, which onCreate posts when offline, and passes it on to isNetWorking.
     */
    private class IsNetWorkHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                isNetWorking();
            }

            super.handleMessage(msg);
        }
    }
}
