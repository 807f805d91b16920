/*
 * Lists, with pull-to-refresh and load-more paging, the tasks returned by the getTaskByStatus
 * endpoint with status 1 and isPublisher "2" for the stored user id, and opens a task's detail
 * screen on tap. Every load goes through initDatas, which queues a Volley GET and parses the
 * "result" array with pareJsonFromBean into the list shared with the adapter. Responses that are
 * not load-more replace the list, load-more responses append to it, and a failed load-more rolls
 * mPageNum back. The fragment registers with the default EventBus in onCreate and unregisters in
 * onDestroy, and an EventBean carrying EVENT_BUS_TAG reloads page 1.
 */
package com.zalmenia.buytime_android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.AcceptOngoingTaskAdapter;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.TaskInfoModel;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.widget.PullRefreshListView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAcceptOngoingTaskFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "AcceptOngoingTaskFragment";

    //可修改参数用于测试
    private static final int STATUS = 1;
    /**
     * STATUS and PUBLISHER become path segments of the request URL; the int STATUS is concatenated
     * as its decimal text.
     */
    private static final String PUBLISHER = "2";
    /**
     * Tag that other code puts in an EventBean to make this fragment reload.
     */
    public final static String EVENT_BUS_TAG = "AcceptOngoing";
    private SharedPreferences mPreferences;

    private AppContext mAppContext;
    private RequestQueue mRequestQueue;
    private ProgressDialog mProgressDialog;

    //加载页面Layout
    private LinearLayout llSelfOnGoingTaskLoading;

    private PullRefreshListView mUserSelfOngoingTaskList;
    // 下拉刷新
    private PtrFrameLayout mPtrFrame;
    private AcceptOngoingTaskAdapter mAdapter;

    private TextView tvSelfOnGoingTaskTips;

    /**
     * The same list object for the fragment's lifetime, shared with the adapter; it is only
     * cleared and refilled, never reassigned.
     */
    private List<TaskInfoModel> mAcceptOngoingTaskInfoModels = new ArrayList<TaskInfoModel>();

    // 初始化页数
    private int mPageNum = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mAppContext = (AppContext) getActivity().getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        // Pairs with unregister in onDestroy, so the registration spans the fragment's life rather
        // than its view's.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.accept_on_going_task_layout, container, false);
        // initView must run first because initDatas and its response handlers use the views it
        // binds.
        initView(rootView);
        // This load is not a load-more, so its response clears the list, and rows kept from an
        // earlier view are replaced rather than duplicated.
        mPageNum = 1; // 新建的视图从第一页加载
        //普通加载,不是上拉刷新
        initDatas(false, mPageNum, false);
        setListener();
        return rootView;
    }

    private void initView(View view) {
        mPtrFrame = (PtrFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        mUserSelfOngoingTaskList = (PullRefreshListView) view.findViewById(R.id.lvUserAcceptfOngoingTask);
        tvSelfOnGoingTaskTips = (TextView) view.findViewById(R.id.tvSelfOnGoingTaskTips);
        llSelfOnGoingTaskLoading = (LinearLayout) view.findViewById(R.id.llSelfOnGoingTaskLoading);
        mUserSelfOngoingTaskList.setOnItemClickListener(this);
        if (mAdapter != null) mUserSelfOngoingTaskList.setAdapter(mAdapter); // 视图重建后列表仍用原来的适配器
    }

    private void setListener() {
        // 下拉刷新
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Refresh restarts at page 1. isPullFlash true keeps the full loading layout
                // hidden, and because isLoadMore is false the response replaces the list.
                mPageNum = 1;
                initDatas(true, mPageNum, false);
                // Called right after queueing, so the header closes before the response arrives.
                mPtrFrame.refreshComplete();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // A pull is allowed only when the list itself is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mUserSelfOngoingTaskList, header);
            }
        });
        //上拉加载
        mUserSelfOngoingTaskList.setOnPullToResfeshListener(new PullRefreshListView.OnPullToRefreshListener() {
            @Override
            public void onLoadMoreData() {
                // 执行加载更多
                mPageNum++;
                // E.g. after pages 1 and 2 this requests page 3; if it fails, onErrorResponse sets
                // mPageNum back to 2, so the next load-more asks for page 3 again.
                initDatas(false, mPageNum, true);
                Handler handler = new Handler();
                // The footer closes after a fixed 3000 ms, independent of when or whether the
                // request completes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 当执行完毕数据之后，调用该方法，通知已经刷新完毕
                        mUserSelfOngoingTaskList.loadComplete();
                    }

                }, 3000);
            }
        });
    }

    private void initDatas(final boolean isPullFlash, final int pageNum, final boolean isLoadMore) {
        mPreferences = mAppContext.getSharedPreferences("user");
        // The full loading layout appears only for plain loads (a new view or an event reload);
        // refresh and load-more use their own indicators.
        if (isPullFlash || isLoadMore) {
            llSelfOnGoingTaskLoading.setVisibility(View.GONE);
        } else {
            llSelfOnGoingTaskLoading.setVisibility(View.VISIBLE);
        }
        // userId falls back to an empty string when none is stored, which leaves that path segment
        // empty.
        String requestUrl = "http://tasks.example/api/User/getTaskByStatus/token/YOUR_API_TOKEN/status/" + STATUS
                + "/userId/" + mPreferences.getString("userId", "")
                + "/isPublisher/" + PUBLISHER + "/pageNum/" + pageNum;
        JsonObjectRequest _selfOnGoingRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject arg0) {
                        llSelfOnGoingTaskLoading.setVisibility(View.GONE); // 结果无效或无法解析也结束加载
                        // Recomputes the tips from the list as it stands before this response, so
                        // an invalid or unparsable response still shows the tips when nothing is
                        // loaded.
                        isShowTopTips();
                        try {
                            if (CommonHttp.isDataValid(arg0)) {
                                llSelfOnGoingTaskLoading.setVisibility(View.GONE);
                                JSONArray arrayResult = arg0.getJSONArray("result");
                                List<TaskInfoModel> result = pareJsonFromBean(arrayResult);
                                // pareJsonFromBean never returns null, so this branch runs for
                                // every valid response, even an empty page. A refresh that returns
                                // nothing therefore empties the list and shows the tips.
                                if (result != null) {
                                    if (!isLoadMore) { // 刷新或重新加载第一页时替换列表
                                        mAcceptOngoingTaskInfoModels.clear();
                                    }
                                    // Hidden here and then recomputed by isShowTopTips, which
                                    // shows it again if the list ends up empty.
                                    tvSelfOnGoingTaskTips.setVisibility(View.GONE);
                                    mAcceptOngoingTaskInfoModels.addAll(result);
                                    isShowTopTips();
                                    // The adapter is created on the first valid response and
                                    // reused; initView reattaches it when the view is rebuilt.
                                    if (mAdapter == null) {
                                        mAdapter = new AcceptOngoingTaskAdapter(getActivity(),
                                                mAcceptOngoingTaskInfoModels);
                                        mUserSelfOngoingTaskList.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.i(TAG, arg0.toString());
                // Errors end the loading state and refresh the tips, just as a response does.
                llSelfOnGoingTaskLoading.setVisibility(View.GONE);
                isShowTopTips();
                if (isLoadMore) mPageNum--; // 这一页没有取到，下次再取
            }
        });
        mRequestQueue.add(_selfOnGoingRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tapped model's id is sent to TaskDetailFragmentActivity under the "taskId" key.
        TaskInfoModel _InfoModel = (TaskInfoModel) parent.getItemAtPosition(position);
        Bundle _Bundle = new Bundle();
        _Bundle.putString("taskId", _InfoModel.getId());
        Intent _Intent = new Intent(getActivity(),
                TaskDetailFragmentActivity.class);
        _Intent.putExtras(_Bundle);
        startActivity(_Intent);
    }

    /**
     * 解析Json为TaskInfoModel
     *
     * @param _JsonArray
     */
    private List<TaskInfoModel> pareJsonFromBean(JSONArray _JsonArray) throws Exception {
        // Each element must carry every key read below; getString, getInt and getDouble throw
        // otherwise, which aborts the page. An empty array yields an empty list.
        TaskInfoModel _InfoModel;
        List<TaskInfoModel> result = new ArrayList<TaskInfoModel>();
        int _JsonArraySize = _JsonArray.length();
        for (int i = 0; i < _JsonArraySize; i++) {
            JSONObject _NodeJsonObject = _JsonArray.getJSONObject(i);
            _InfoModel = new TaskInfoModel();
            _InfoModel.setId(_NodeJsonObject.getString("id"));
            _InfoModel.setTaskTitle(_NodeJsonObject.getString("task_title"));
            _InfoModel.setTaskContent(_NodeJsonObject.getString("task_content"));
            _InfoModel.setPrePrice(_NodeJsonObject.getString("pre_price"));
            _InfoModel.setPrice(_NodeJsonObject.getString("price"));
            _InfoModel.setManagedPrice(_NodeJsonObject.getString("managed_price"));
            _InfoModel.setCreateTaskTime(_NodeJsonObject.getString("create_time"));
            _InfoModel.setIsSelected(_NodeJsonObject.getInt("is_selected"));
            _InfoModel.setCurrentProgress(_NodeJsonObject.getString("current_progress"));
            _InfoModel.setIsComment(_NodeJsonObject.getInt("isComment"));
            _InfoModel.setReceiverId(_NodeJsonObject.getString("receiver_id"));
            _InfoModel.setUserIcon(_NodeJsonObject.getString("icon"));
            _InfoModel.setAddress(_NodeJsonObject.getString("address"));
            _InfoModel.setReplayPrice(_NodeJsonObject.getDouble("reply_price"));
            result.add(_InfoModel);
        }
        return result;
    }

    /**
     * 收到本页标签的事件后重新加载数据
     *
     * @param eventBean
     */
    public void onEvent(EventBean eventBean) {
        // getTag() must not be null, or equals throws; events with other tags are ignored.
        if (eventBean.getTag().equals(EVENT_BUS_TAG)) {
            // Reloads as a plain load from page 1, which shows the loading layout and replaces the
            // list.
            mPageNum = 1;
            initDatas(false, mPageNum, false);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels queued Volley requests tagged with the hosting activity, then ends the EventBus
        // registration made in onCreate.
        mRequestQueue.cancelAll(getActivity());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void isShowTopTips() {
        // The tips are visible exactly when the backing list is empty.
        if (mAcceptOngoingTaskInfoModels.isEmpty()) {
            tvSelfOnGoingTaskTips.setVisibility(View.VISIBLE);
        } else {
            tvSelfOnGoingTaskTips.setVisibility(View.GONE);
        }
    }

}
