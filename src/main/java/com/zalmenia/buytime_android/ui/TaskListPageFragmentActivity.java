/*
 * Shows a paged task list fetched by POST requests, lets the user filter it by task type, reward
 * order, deposit order and city area, and opens a task's detail screen on tap. All queries share
 * paramsMap: setLocation seeds city and area, the filter popups add typeName, reward and deposit
 * keys, and getTaskListData adds pageNum before each request. mPageNumber tracks the loaded page:
 * load-more advances it before sending and puts it back on failure, while refresh, filter and
 * location changes reset it to 1 and rebuild the adapter over mListModels. Location changes arrive
 * as EventBus events, including ones this screen posts from its own area grid, so onCreate
 * registers and onDestroy unregisters.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.MainSelectCityAreaGridAdapter;
import com.zalmenia.buytime_android.adapter.TaskListPageAdapter;
import com.zalmenia.buytime_android.adapter.TaskListTopSelectQueryConditionAdapter;
import com.zalmenia.buytime_android.adapter.TaskListTopSelectTypeAdapter;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.ListPageEventBean;
import com.zalmenia.buytime_android.model.TaskListModel;
import com.zalmenia.buytime_android.model.TaskListSortConditionModel;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.utils.ACache;
import com.zalmenia.buytime_android.utils.FileUtils;
import com.zalmenia.buytime_android.widget.PullRefreshListView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务列表页面
 *
 */
public class TaskListPageFragmentActivity extends BaseFragmentActivity {

    private static final String TAG = "TaskListPageFragment";//日志TAG
    private static final String CACHE_JSON_ARRAY_TAG = "task_list_data";//缓存TAG:task_list_data

    /**
     * Tag that onEvent(EventBean) matches before reloading; events carrying any other tag are
     * ignored by that handler.
     */
    public static final String EVENT_BUS_TAG = "TaskListPageFragmentActivity";//EventBus的标签:TaskListPageFragmentActivity
    /**
     * Tag that onEvent(ListPageEventBean) matches; the area grid in selectAreaPopupWindow stamps
     * it on the event it posts.
     */
    public static final String EVENT_BUS_TAG_LOCATION = "TaskListPageLocation";//定位当前位置标识常量:TaskListPageLocation

    /**
     * Shared by every request this screen sends and changed in place: getTaskListData writes
     * pageNum into it, and keys put by earlier filters or location changes stay until overwritten,
     * since nothing here removes them.
     */
    private Map<String, String> paramsMap = new HashMap<String, String>();//查询参数集合
    /**
     * Static, so the chosen type, reward and deposit conditions are shared across instances and
     * are cleared in onCreate, so a new instance starts unfiltered like its labels.
     */
    private static String typeName = "";//查询的任务类型名称
    private static String rewardCondition = "";//查询的酬金
    private static String despositCondition = "";//查询的保金

    /**
     * Starts at 1; load-more increments it before the request, a failed load-more restores
     * pageNumber - 1, and refresh, filter and location changes reset it to 1.
     */
    private int mPageNumber = 1;//记录当前第几页,赋值一个对应的数值方便做判断
    private TextView mTopAreaName, mTaskListSelectType, tvTaskDespositTopName;//屏幕上面筛选条--------->任务类型,区域，默认显示数据,保金等
    private LinearLayout mSelectTaskType, mTopAreaSelect, llTaskListBlock, llTaskDesposit, llLocationCity;//左右布局
    private Button btnLocationCity;//当前城市
    /*****美化ListView上拉,下拉******/
    private PullRefreshListView mTaskListView;//下拉刷新,上拉加载更多
    private PtrFrameLayout mPtrFrame;//刷新容器

    private ProgressBar pbTopSelectorLoading;//显示任务类型的加载ProgressBar
    private LinearLayout llContentBlock;//左边任务信息主体内容+进度条+其他无数据等
    private TextView tvIsCityArea;
    private TaskListPageAdapter mAdapter;//适配器


    /**
     * The single list object handed to each new TaskListPageAdapter; refresh clears and refills it
     * and load-more appends to it, so the adapter always wraps this same list.
     */
    private List<TaskListModel> mListModels = new ArrayList<TaskListModel>();//任务视图列表数据

    private ACache mACache;//缓存
    private RequestQueue mRequestQueue;
    private AppContext mAppContext;
    private FileUtils mFileUtils;
    private SharedPreferences mPreferences;

    /**
     * Order matters here: setContentView precedes the findViewById calls in initView, initView
     * precedes initDatas writing btnLocationCity, and setLocation precedes the first request so
     * city and area are already in paramsMap.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeName = rewardCondition = despositCondition = "";//新页面从未筛选开始，与筛选标签一致
        setContentView(R.layout.task_list_page_layout);
        mACache = ACache.get(this);
        /*****初始化Volley网络请求队列RequestQueue和FileUtils******/
        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        mFileUtils = new FileUtils(this);
        mPreferences = mAppContext.getSharedPreferences("user");

        // Registration lets both onEvent overloads receive events, including the ListPageEventBean
        // this activity posts itself from the area grid.
        EventBus.getDefault().register(this);//注册EventBus
        setAppTopTitle("任务区");//设置标题栏名称
        appCommonedBack();//设置公共机制上一步事件
        initView();//初始化界面
        initDatas();//设置地区相关信息
        setLocation();//设置用户城市配置信息
        // Hidden again by either callback of getTaskListData, on success, invalid data or network
        // error.
        showProgressDialog(getString(R.string.system_loading));//显示进度条加载数据提示框
        getTaskListData(mPageNumber, false, false, paramsMap);//获取任务列表数据
        // Volley delivers the response later on the main thread, so this first creates the adapter
        // over the still-empty mListModels; the response then rebuilds it with data.
        bindAdapter(false);
        setListener();
    }

    /**
     * 设置用户默认的城市信息
     */
    private void setLocation() {
        // Empty-string defaults mean a user with no saved location sends empty city and area
        // values rather than leaving the keys out.
        String city = mPreferences.getString("city", "");
        String area = mPreferences.getString("area", "");

        paramsMap.put("city", city);
        paramsMap.put("area", area);
    }

    /**
     * 获取任务列表数据
     *
     * @param pageNumber 页码
     * @param isDownLoad 上拉true加载,下拉false刷新
     */
    private void getTaskListData(final int pageNumber, final boolean isDownLoad, final boolean isPullFresh, Map<String, String> map) {
        // Queues one POST whose parameters are the map; on a valid response, isDownLoad true
        // appends the parsed page to mListModels and only notifies the adapter, false replaces the
        // list and rebuilds the adapter. pageNum is put into the caller's map, which in every call
        // here is paramsMap, so the shared map keeps the last requested page.
        map.put("pageNum", String.valueOf(pageNumber));
        String url = "https://api.tasks.example/api/Task/taskList/token/YOUR_API_TOKEN";
        Log.i(TAG, "任务列表请求url请求参数====" + map.toString());
        Log.i(TAG, "任务列表请求url====" + url);
        Request<JSONObject> taskLisRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Hidden before validation, so an invalid or unparsable response still closes
                    // the dialog shown in onCreate.
                    hidProgressDialog();//隐藏刷新进度条
                    if (CommonHttp.isDataValid(response)) {//判断返回数据是否合格
                        Log.i(TAG, "任务列表返回数据-----------" + response.toString());
                        JSONArray jsonArray = response.getJSONArray("result");
                        // Any missing field throws, which jumps to the catch below and leaves
                        // mListModels as it was.
                        List<TaskListModel> taskListModels = paserJsonTaskListBean(jsonArray);

                        if (taskListModels != null) {//若数据不为空

                            mTaskListView.loadComplete();//加载完成，隐藏动画
                            llTaskListBlock.setVisibility(View.VISIBLE);
                            if (isDownLoad) {//加载更多

                                if (!taskListModels.isEmpty())
                                    mListModels.addAll(taskListModels);
                                bindAdapter(isDownLoad);
                            } else {//如果isDownLoad==false，则进行下拉刷新
                                // Clearing before adding means an empty first page shows an empty
                                // list instead of the rows of the previous query.
                                mListModels.clear();
                                mListModels.addAll(taskListModels);
                                bindAdapter(isDownLoad);
                            }
                        }
                    } else if (isDownLoad) {//加载更多失败：页码退回，下次上拉重新加载这一页
                        // Example: on page 2, onLoadMoreData sets mPageNumber to 3; an invalid
                        // response sets it back to 2, so the next pull asks for page 3 again.
                        mPageNumber = pageNumber - 1;
                        mTaskListView.loadComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure is handled like a failed load-more; a failed refresh or
                    // filter request keeps the rows already on screen.
                    if (isDownLoad) {
                        mPageNumber = pageNumber - 1;
                        mTaskListView.loadComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors also close the dialog and show a toast; for refresh or filter
                // requests mPageNumber stays at 1 and the old rows remain.
                hidProgressDialog();
                showToast(getString(R.string.net_work_error));
                if (isDownLoad) {//加载更多失败：页码退回，下次上拉重新加载这一页
                    mPageNumber = pageNumber - 1;
                    mTaskListView.loadComplete();
                }
            }
        }, map);

        //通过RequestQueue添加请求:taskLisRequest
        mRequestQueue.add(taskLisRequest);
    }

    /**
     * 获取JSON数据的各个字段
     *
     * @param jsonArray JSON数组
     */
    private List<TaskListModel> paserJsonTaskListBean(JSONArray jsonArray) throws Exception {
        // Builds one TaskListModel per array element in array order; each listed key is required,
        // because getString and getDouble throw JSONException when a key is missing, which aborts
        // the whole page rather than skipping one item.
        List<TaskListModel> taskListModels = new ArrayList<TaskListModel>();
        int arraySize = jsonArray.length();//JSON数组中包含几个JSONObject
        for (int i = 0; i < arraySize; i++) {
            TaskListModel taskListModel = new TaskListModel();
            JSONObject nodeJsonObject = jsonArray.getJSONObject(i);//获取子JSONObject

            taskListModel.setTaskId(nodeJsonObject.getString("id"));
            taskListModel.setCreateTime(nodeJsonObject.getString("create_time"));
            taskListModel.setUserIcon(nodeJsonObject.getString("icon"));
            taskListModel.setTaskTitle(nodeJsonObject.getString("task_title"));
            taskListModel.setPrePrice(nodeJsonObject.getString("pre_price"));
            taskListModel.setTaskArea(nodeJsonObject.getString("area"));
            taskListModel.setPrice(nodeJsonObject.getString("price"));
            // managed_price is read as a number; a value that cannot be turned into a double
            // throws like a missing key.
            taskListModel.setManagedPrice(nodeJsonObject.getDouble("managed_price"));
            taskListModels.add(taskListModel);
        }
        return taskListModels;
    }

    /**
     * 获取控件
     */
    private void initView() {
        // Only the fixed views of the page are looked up here; the filter popup views are looked
        // up per popup in showTaskTypeSelectWindow.
        mTaskListView = (PullRefreshListView) findViewById(R.id.lvTaskList);
        mTaskListView.setVerticalScrollBarEnabled(true);
        mPtrFrame = (PtrFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mSelectTaskType = (LinearLayout) findViewById(R.id.llSelectTaskType);
        mTopAreaSelect = (LinearLayout) findViewById(R.id.llTopAreaSelect);
        mTaskListSelectType = (TextView) findViewById(R.id.tvTaskListSelectType);
        mTopAreaName = (TextView) findViewById(R.id.tvTopAreaName);
        llTaskListBlock = (LinearLayout) findViewById(R.id.llTaskListBlock);
        llTaskDesposit = (LinearLayout) findViewById(R.id.llTaskDesposit);
        tvTaskDespositTopName = (TextView) findViewById(R.id.tvTaskDespositTopName);
        llLocationCity = (LinearLayout) findViewById(R.id.llLocationCity);
        btnLocationCity = (Button) findViewById(R.id.btnLocationCity);
        /**
         * 到达顶部以后才能下拉刷新
         */
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-down restarts at the first page; isDownLoad false makes the response
                // replace mListModels.
                mPageNumber = 1;
                getTaskListData(mPageNumber, false, true, paramsMap);
                // Called right after queuing, so the refresh header closes before the response
                // arrives; the rows change later in onResponse.
                mPtrFrame.refreshComplete();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down may start only when mTaskListView cannot scroll up any further, that
                // is, when it shows its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mTaskListView, header);
            }
        });

    }


    /**
     * 设置监听
     */
    private void setListener() {
        // Item clicks read the model through the AdapterView, so they follow whichever adapter
        // bindAdapter last set.
        mTaskListView.setOnItemClickListener(new ListItemClick());

        //设置ListView的上拉时事件
        mTaskListView.setOnPullToResfeshListener(new PullRefreshListView.OnPullToRefreshListener() {
            @Override
            public void onLoadMoreData() {
                // The page counter advances when the request is sent, not when it succeeds.
                // A failed load-more puts it back.
                mPageNumber = mPageNumber + 1;
                getTaskListData(mPageNumber, true, false, paramsMap);
            }
        });

        //设置屏幕上左右条,任务按钮的点击事件
        TopListViewSelectListener selectListener = new TopListViewSelectListener();
        // One listener serves all three filter bars and tells them apart by view id.
        mSelectTaskType.setOnClickListener(selectListener);
        mTopAreaSelect.setOnClickListener(selectListener);
        llTaskDesposit.setOnClickListener(selectListener);

        // Opens the area grid for the city saved in preferences.
        btnLocationCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAreaPopupWindow(v);
            }
        });
    }

    /**
     * 设置默认的地区信息
     */
    private void initDatas() {
        // Builds the button label from saved preferences: the city alone when area is empty or
        // all, otherwise city, a hyphen and the area. Example: city 深圳市 with area all gives 深圳市;
        // with area X it gives 深圳市-X.
        String city = mPreferences.getString("city", "深圳市");

        String area = mPreferences.getString("area", "");

        String tempArea = "";//临时记录地区信息

        if (area.equals("all") || area.equals(""))
            tempArea = "";
        else
            tempArea = "-" + area;

        String location = city + tempArea;

        btnLocationCity.setText(location);
    }

    /**
     * 绑定适配器
     */
    private void bindAdapter(boolean isDownload) {
        // true only notifies the existing adapter, so an earlier false call must have created
        // mAdapter, which onCreate does; false builds a new adapter over mListModels and sets it
        // on the ListView, which also resets the scroll position.
        if (isDownload) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new TaskListPageAdapter(this, mListModels);//获取适配器
            mTaskListView.setAdapter(mAdapter);
        }
    }

    /**
     * listItem点击事件
     */
    private class ListItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's items are TaskListModel objects; only the task id goes into the
            // extras, under the key taskId.
            TaskListModel _Model = (TaskListModel) parent.getItemAtPosition(position);

            Intent _Intent = new Intent(TaskListPageFragmentActivity.this, TaskDetailFragmentActivity.class);
            Bundle _Bundle = new Bundle();
            _Bundle.putSerializable("taskId", _Model.getTaskId());
            _Intent.putExtras(_Bundle);
            startActivity(_Intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
    }


    /**
     * 屏幕上左右条,任务按钮点击事件
     */
    private class TopListViewSelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each bar opens the same popup with a different filler and flag; the flag decides
            // which condition an item click updates.
            switch (v.getId()) {
                case R.id.llSelectTaskType:
                    showTaskTypeSelectWindow(v, new SetSelectTopListViewData() {
                        @Override
                        public void setListViewData(ListView listView) {
                            setTaskTypeList(listView);
                        }
                    }, "type");
                    break;
                case R.id.llTopAreaSelect:
                    showTaskTypeSelectWindow(v, new SetSelectTopListViewData() {
                        @Override
                        public void setListViewData(ListView listView) {
                            setRewardQuerySort(listView);
                        }
                    }, "reward");
                    break;

                case R.id.llTaskDesposit:
                    showTaskTypeSelectWindow(v, new SetSelectTopListViewData() {
                        @Override
                        public void setListViewData(ListView listView) {
                            setDespositQuerySort(listView);
                        }
                    }, "desposit");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 设置顶部条的数据
     */
    public interface SetSelectTopListViewData {
        /**
         * Lets each caller fill the popup's ListView while the popup code stays shared;
         * showTaskTypeSelectWindow calls it once, before showing the popup.
         */
        void setListViewData(ListView listView);
    }


    /**
     * 显示任务类型,区域类型,保金,筛选框控件(左右键)
     *
     * @param v                    查询框
     * @param setSelectTopListView 调用设置不同数据的接口
     * @param flag                 筛选弹窗显示标识-->type(类型),reward(酬金筛选),desposit(保金筛选)
     */
    private void showTaskTypeSelectWindow(View v, SetSelectTopListViewData setSelectTopListView, final String flag) {
        // pbTopSelectorLoading and llContentBlock are reassigned on each call, so the fillers,
        // which finish asynchronously, update the views of the most recently opened popup.
        View contentView = LayoutInflater.from(this).inflate(R.layout.task_top_select_popuwindow_layout, null);
        ListView taskType = (ListView) contentView.findViewById(R.id.lvTaskListSelectPopuWindow);
        LinearLayout llTaskTopPopuWindow = (LinearLayout) contentView.findViewById(R.id.llTaskTopPopuWindow);
        pbTopSelectorLoading = (ProgressBar) contentView.findViewById(R.id.pbTopSelectorLoading);
        llContentBlock = (LinearLayout) contentView.findViewById(R.id.llContentBlock);
        // Must come after the two fields above are set, because every filler makes
        // pbTopSelectorLoading visible at once.
        setSelectTopListView.setListViewData(taskType);//调用填充数据的方法
        // Full-size and focusable, shown below the tapped bar; it closes on an item pick or a tap
        // on llTaskTopPopuWindow.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));
        popupWindow.showAsDropDown(v);

        //筛选选中事件
        taskType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter's item type depends on the flag: plain strings for type,
                // TaskListSortConditionModel for reward and deposit.
                if (flag.equals("type")) {
                    mTaskListSelectType.setText((String) parent.getItemAtPosition(position));
                    //获取选中的任务类型
                    String tempTypeName = (String) parent.getItemAtPosition(position);
                    // The first item 全部, which setTaskTypeList adds itself, maps to the value all;
                    // other names are sent as shown.
                    if (tempTypeName.equals("全部")) {
                        typeName = "all";
                    } else {
                        typeName = tempTypeName;
                    }
                }

                if (flag.equals("reward")) {
                    TaskListSortConditionModel conditionModel = (TaskListSortConditionModel) parent.getItemAtPosition(position);
                    // The tag (all, asc or desc) is what the request sends; the name only becomes
                    // the bar's label.
                    rewardCondition = conditionModel.getTag();
                    mTopAreaName.setText(conditionModel.getName());
                }

                if (flag.equals("desposit")) {
                    TaskListSortConditionModel conditionModel = (TaskListSortConditionModel) parent.getItemAtPosition(position);
                    despositCondition = conditionModel.getTag();
                    tvTaskDespositTopName.setText(conditionModel.getName());
                }

                // Puts into paramsMap the key of each condition that is non-empty; the conditions
                // are static and keep earlier picks, so choosing reward after type sends both.
                // Example: picking 全部 sets typeName to all and the first branch puts typeName=all;
                // then picking 赏金正序 sets rewardCondition to asc and the third branch puts
                // typeName=all and reward=asc.
                if (!typeName.equals("") && rewardCondition.equals("") && despositCondition.equals("")) {
                    paramsMap.put("typeName", typeName);
                } else if (typeName.equals("") && !rewardCondition.equals("") && despositCondition.equals("")) {
                    paramsMap.put("reward", rewardCondition);
                } else if (!typeName.equals("") && !rewardCondition.equals("") && despositCondition.equals("")) {
                    paramsMap.put("typeName", typeName);
                    paramsMap.put("reward", rewardCondition);
                } else if (typeName.equals("") && rewardCondition.equals("") && !despositCondition.equals("")) {
                    paramsMap.put("deposit", despositCondition);
                } else if (typeName.equals("") && !rewardCondition.equals("") && !despositCondition.equals("")) {
                    paramsMap.put("deposit", despositCondition);
                    paramsMap.put("reward", rewardCondition);
                } else if (!typeName.equals("") && !rewardCondition.equals("") && !despositCondition.equals("")) {
                    paramsMap.put("typeName", typeName);
                    paramsMap.put("deposit", despositCondition);
                    paramsMap.put("reward", rewardCondition);
                } else if (!typeName.equals("") && rewardCondition.equals("") && !despositCondition.equals("")) {
                    paramsMap.put("typeName", typeName);
                    paramsMap.put("deposit", despositCondition);
                }

                Log.i(TAG, "查询的参数=====" + paramsMap.toString());
                // A new filter starts from page 1, and isDownLoad false makes its response replace
                // the rows.
                mPageNumber = 1;//初始化mPageNumber=1,就是第一页

                getTaskListData(mPageNumber, false, false, paramsMap);
                popupWindow.dismiss();//弹窗消失
            }
        });

        // Tapping this layout closes the popup without changing any condition or sending a
        // request.
        llTaskTopPopuWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();//弹窗消失
            }
        });
    }

    /**
     * 设置任务类型数据
     */
    private void setTaskTypeList(final ListView listView) {
        // Fetches type names with a GET and puts 全部 first, so the list holds at least that item
        // once a response is valid. Only the success branch hides the spinner; on invalid data, a
        // parse error or a network error it stays visible.
        pbTopSelectorLoading.setVisibility(View.VISIBLE);
        String url = "https://api.tasks.example/api/Home/taskTypeList/token/YOUR_API_TOKEN/pid/small";
        JsonObjectRequest taskTypeRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.i(TAG, "返回的任务类型Json数据 == " + jsonObject.toString());
                        try{
                            if (CommonHttp.isDataValid(jsonObject)) {
                            List<String> taskTypeList = new ArrayList<String>();
                            taskTypeList.add("全部");//为任务类型列表的第一个元素

                            JSONArray _JsonArray = jsonObject.getJSONArray("result");
                            int _JsonArraySize = _JsonArray.length();
                            for (int i = 0; i < _JsonArraySize; i++) {
                                taskTypeList.add(_JsonArray.getJSONObject(i).getString("type_name"));
                            }

                            if (taskTypeList.size() > 0) {
                                //隐藏进度框,展示数据
                                pbTopSelectorLoading.setVisibility(View.GONE);
                                //设置外边框
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContentBlock.getLayoutParams();
                                // Gives llContentBlock a 300 px bottom margin once types show;
                                // each popup inflates a fresh llContentBlock, so the margin does
                                // not carry over to reward or deposit popups.
                                params.setMargins(0, 0, 0, 300);
                                llContentBlock.setLayoutParams(params);
                                //listView设置适配器
                                listView.setAdapter(new TaskListTopSelectTypeAdapter(TaskListPageFragmentActivity.this, taskTypeList));
                                }
                            }

                            } catch (Exception e) {
                            e.printStackTrace();
                           }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the popup keeps its spinner and an empty list.
                Log.i(TAG, "任务列表获取任务类型错误====" + error.getMessage());
            }
        }
        );
        mRequestQueue.add(taskTypeRequest);
    }

    /**
     * 设置酬金正序,倒叙
     *
     * @param listView
     */
    private void setRewardQuerySort(final ListView listView) {
        // The three options are fixed: tags all, asc and desc. The AsyncTask builds them off the
        // main thread, while onPreExecute shows and onPostExecute hides the spinner on the main
        // thread.
        new AsyncTask<Void, Void, List<TaskListSortConditionModel>>() {

            @Override
            protected List<TaskListSortConditionModel> doInBackground(Void... params) {
                try {
                    List<TaskListSortConditionModel> list = new ArrayList<TaskListSortConditionModel>();
                    list.add(new TaskListSortConditionModel("all", "全部赏金"));
                    list.add(new TaskListSortConditionModel("asc", "赏金正序"));
                    list.add(new TaskListSortConditionModel("desc", "赏金倒序"));
                    return list;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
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
                    listView.setAdapter(new TaskListTopSelectQueryConditionAdapter(TaskListPageFragmentActivity.this, result));
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * 设置保金正序,倒叙
     *
     * @param listView
     */
    private void setDespositQuerySort(final ListView listView) {
        // Works like setRewardQuerySort with deposit labels; the chosen tag is sent under the
        // deposit key.
        new AsyncTask<Void, Void, List<TaskListSortConditionModel>>() {

            @Override
            protected List<TaskListSortConditionModel> doInBackground(Void... params) {
                try {
                    List<TaskListSortConditionModel> list = new ArrayList<TaskListSortConditionModel>();
                    list.add(new TaskListSortConditionModel("all", "全部保金"));
                    list.add(new TaskListSortConditionModel("asc", "保金正序"));
                    list.add(new TaskListSortConditionModel("desc", "保金倒序"));

                    return list;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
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
                    listView.setAdapter(new TaskListTopSelectQueryConditionAdapter(TaskListPageFragmentActivity.this, result));
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * EventBusListPageLocation接收到数据
     *
     * @param listPageEventBean
     */
    public void onEvent(ListPageEventBean listPageEventBean) {
        // Handles location picks: saves city and area, updates paramsMap, relabels the button and
        // reloads page 1. 全部 is stored and sent as all, which initDatas then leaves out of the
        // label.
        if (listPageEventBean.getTag().equals(TaskListPageFragmentActivity.EVENT_BUS_TAG_LOCATION)) {
            //当前传过来的地区
            String area = listPageEventBean.getArea();
            //如果等于("全部")就换成all
            if (area.equals("全部")) {
                area = "all";
            }
            //更新配置文件中用户所在地的地区
            mPreferences.edit().putString("city", listPageEventBean.getCity())
                    .putString("area", area)
                    .commit();
            //更新地区查询参数
            paramsMap.put("city", listPageEventBean.getCity());
            paramsMap.put("area", area);

            // greenrobot EventBus delivers onEvent synchronously on the posting thread by default.
            // When the event comes from the area grid, this runs right after that click has set
            // "city-area" on the button; initDatas then shows the saved city and area again.
            btnLocationCity.setText(listPageEventBean.getCity());
            initDatas();//显示所选的城市和区域
            mPageNumber = 1;
            getTaskListData(mPageNumber, false, false, paramsMap);
        }
    }

    /**
     * 设置大标题的名称
     *
     * @param title
     */
    protected void setAppTopTitle(String title) {
        // Looks up the title view on each call, so the layout set in onCreate must contain
        // tvAppCommonTitleName.
        TextView _AppTitleName = (TextView) findViewById(R.id.tvAppCommonTitleName);
        _AppTitleName.setText(title);
    }

    @Override
    public void onDestroy() {
        // Drops pending requests tagged with this activity, then stops event delivery, before the
        // base class tears down.
        mRequestQueue.cancelAll(this);
        EventBus.getDefault().unregister(this);//解除EventBus
        super.onDestroy();
    }

    /**
     * 城市列表选择弹窗
     *
     * @param v
     */
    private void selectAreaPopupWindow(View v) {
        // Inflates a fresh popup on each call; tvIsCityArea is kept in a field so the callback of
        // setAreaDatas can show it when the city has no area list.
        View contentView = LayoutInflater.from(this).inflate(R.layout.main_top_select_area_layout, null);
        GridView areaGridView = (GridView) contentView.findViewById(R.id.gvLocationArea);
        RelativeLayout rlSwitchAreaList = (RelativeLayout) contentView.findViewById(R.id.rlSwitchAreaList);
        LinearLayout llAreaSelectBlock = (LinearLayout) contentView.findViewById(R.id.llAreaSelectBlock);
        ProgressBar pbAreaLoading = (ProgressBar) contentView.findViewById(R.id.pbAreaLoading);
        TextView tvCurrentCityName = (TextView) contentView.findViewById(R.id.tvCurrentCityName);
        tvIsCityArea = (TextView) contentView.findViewById(R.id.tvIsCityArea);
        //设置选择城市弹框的标题,当前城市
        tvCurrentCityName.setText("当前城市 : " + mAppContext.getSharedPreferences("user")
                .getString("city", "深圳市"));

        // Filled asynchronously, so the popup appears before the areas arrive, with pbAreaLoading
        // visible meanwhile.
        setAreaDatas(areaGridView, pbAreaLoading);//填充列表数据

        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));
        popup.setTouchable(true);
        popup.showAsDropDown(v);

        //城市选择列表ListItem点击事件
        areaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String area = (String) parent.getItemAtPosition(position);
                btnLocationCity.setText(mAppContext.getSharedPreferences("user")
                        .getString("city", "深圳市") + "-" + area);
                ListPageEventBean listPageEventBean = new ListPageEventBean();
                listPageEventBean.setTag(TaskListPageFragmentActivity.EVENT_BUS_TAG_LOCATION);
                // The city comes from preferences, so this grid only picks an area within the
                // saved city; changing city goes through the switch row below.
                listPageEventBean.setCity(mAppContext.getSharedPreferences("user")
                        .getString("city", "深圳市"));
                listPageEventBean.setArea(area);
                EventBus.getDefault().post(listPageEventBean);//发送地区选择事件
                popup.dismiss();
            }
        });

        //点击底部的切换区域
        rlSwitchAreaList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行父类的openNewActivity方法
                openNewActivity(UserLocationCityFragmentActivity.class);
                popup.dismiss();//让城市列表框消失
            }
        });

        //点击空白位置,隐藏城市列表框
        llAreaSelectBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

    }


    /**
     * Reads the area names for the saved city from mFileUtils's JSON object in the background and
     * puts 全部 first. A city missing from that object makes getJSONArray throw, doInBackground
     * returns null, and onPostExecute hides the grid and spinner and shows tvIsCityArea instead.
     */
    private void setAreaDatas(final GridView gridView, final ProgressBar progressBar) {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                try {
                    List<String> list = new ArrayList<String>();//当前城市的区域列表
                    list.add("全部");

                    JSONObject _JsonObject = mFileUtils.getAreasJsonObject();
                    String city = mAppContext.getSharedPreferences("user").getString("city", "深圳市");
                    JSONArray _JsonArray = _JsonObject.getJSONArray(city);

                    int _JsonArraySize = _JsonArray.length();
                    for (int i = 0; i < _JsonArraySize; i++) {
                        list.add(_JsonArray.getString(i));
                    }
                    return list;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(List<String> result) {
                if (result != null) {
                    progressBar.setVisibility(View.GONE);
                    gridView.setAdapter(new MainSelectCityAreaGridAdapter(TaskListPageFragmentActivity.this,
                            result));
                } else {
                    gridView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    tvIsCityArea.setVisibility(View.VISIBLE);
                }

                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * EventBusList任务列表接收到数据
     *
     * @param eventBean
     */
    public void onEvent(EventBean eventBean) {
        // Reloads page 1 and relabels the city button from preferences; initDatas only updates the
        // button, so paramsMap keeps the city and area last set by setLocation or
        // onEvent(ListPageEventBean).
        if (eventBean.getTag().equals(TaskListPageFragmentActivity.EVENT_BUS_TAG)) {
            initDatas();
            mPageNumber = 1;
            getTaskListData(mPageNumber, false, false, paramsMap);
        }
    }
}
