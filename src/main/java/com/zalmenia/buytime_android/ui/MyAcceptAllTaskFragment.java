/*
 * Shows a paged list of tasks fetched with a GET whose path carries status 3, the stored userId,
 * isPublisher 2 and a page number. The first load and event-driven reloads fetch page 1 and show a
 * loading panel. Pull-to-refresh also fetches page 1, and scrolling to the end fetches the next
 * page. mAcceptAllTaskInfoModels is the single list the adapter displays: page-1 replies replace
 * its contents, load-more replies append to it. A top tip is visible whenever the list is empty,
 * and tapping a row opens the task's detail screen by id.
 */
package com.zalmenia.buytime_android.ui;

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
import com.zalmenia.buytime_android.adapter.AcceptAllTaskAdapter;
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

/**
 * 用户接单的所有的任务
 */

public class MyAcceptAllTaskFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    private static final String TAG = "MyAcceptAllTaskFragment";
    public static final String EVENT_BUS_TAG = "MyAcceptAllTask";
    /**
     * Fixed path values sent as status and isPublisher in every request.
     */
    private static final String STATUS = "3";
    private static final String PUBLISHER = "2";
    private PullRefreshListView mUserOngoingTaskList;
    private RequestQueue mRequestQueue;
    private AppContext mAppContext;
    private AcceptAllTaskAdapter mAdapter;
    private SharedPreferences mPreferences;
    /**
     * The last page requested, starting at 1. It is raised before a load-more request and lowered
     * again if that request fails.
     */
    private int mPageNum = 1;
    /**
     * The adapter holds this same instance, so changes made in place only need
     * notifyDataSetChanged. Replacing the field with a new list would leave the adapter showing
     * the old one.
     */
    private List<TaskInfoModel> mAcceptAllTaskInfoModels = new ArrayList<TaskInfoModel>();
    private PtrFrameLayout mPtrFrame; // 下拉刷新
    private TextView tvSelfOnGoingTaskTips;
    private LinearLayout llSelfOnGoingTaskLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = (AppContext) getActivity().getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View _RootView = inflater.inflate(R.layout.my_accept_all_task_layout,
                container, false);
        initView(_RootView);
        // The fragment can outlive its view, so a rebuilt view starts again from page 1 instead of
        // the last page loaded.
        mPageNum = 1; // 新建的视图从第一页加载
        initDatas(false, mPageNum, false);
        setListener();
        return _RootView;
    }

    private void initView(View view) {
        mPtrFrame = (PtrFrameLayout) view
                .findViewById(R.id.rotate_header_list_view_frame);
        mUserOngoingTaskList = (PullRefreshListView) view
                .findViewById(R.id.lvUserSelfOngoingTask);
        tvSelfOnGoingTaskTips = (TextView) view
                .findViewById(R.id.tvSelfOnGoingTaskTips);
        llSelfOnGoingTaskLoading = (LinearLayout) view
                .findViewById(R.id.llSelfOnGoingTaskLoading);
        mUserOngoingTaskList.setOnItemClickListener(this);
        // On a rebuilt view the existing adapter, and the list it holds, is attached again before
        // any new data arrives.
        if (mAdapter != null) mUserOngoingTaskList.setAdapter(mAdapter); // 视图重建后列表仍用原来的适配器
    }

    private void setListener() {
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh header is closed right after the request is queued, not when the
                // reply arrives.
                mPageNum = 1;
                initDatas(true, mPageNum, false);
                mPtrFrame.refreshComplete();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mUserOngoingTaskList, header);
            }
        });

        mUserOngoingTaskList
                .setOnPullToResfeshListener(new PullRefreshListView.OnPullToRefreshListener() {
                    @Override
                    public void onLoadMoreData() {
                        // The page is raised before the request; if it fails, the error listener
                        // lowers it. For example, page 2 fails, mPageNum goes back to 1, and the
                        // next scroll asks for page 2 again.
                        mPageNum++;
                        initDatas(false, mPageNum, true);
                        // loadComplete is scheduled through a Handler instead of being tied to the
                        // reply.
                        Handler handler = new Handler();
                        handler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                mUserOngoingTaskList.loadComplete();
                            }
                        }, 3000);
                    }
                });

    }

    private void initDatas(final boolean isPullFlash, int pageNum, boolean isLoadMore) {
        // The store is read on every load, so a userId saved by a later login is used. With no
        // userId, the path contains an empty segment ("/userId//").
        mPreferences = mAppContext
                .getSharedPreferences("user");
        // Pull-to-refresh and load-more have their own indicators, so the full loading panel is
        // only shown for the first load and event reloads.
        if (isPullFlash || isLoadMore) {
            llSelfOnGoingTaskLoading.setVisibility(View.GONE);
        } else {
            llSelfOnGoingTaskLoading.setVisibility(View.VISIBLE);
        }
        // For userId "42" and page 3, the path ends in
        // "/status/3/userId/42/isPublisher/2/pageNum/3".
        String requestUrl = "http://service.example/api/User/getTaskByStatus/token/YOUR_API_TOKEN"
                + "/status/" + STATUS
                + "/userId/" + mPreferences.getString("userId", "")
                + "/isPublisher/" + PUBLISHER
                + "/pageNum/" + pageNum;
        JsonObjectRequest _selfOnGoingRequest = new JsonObjectRequest(
                Request.Method.GET,
                requestUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        llSelfOnGoingTaskLoading.setVisibility(View.GONE); // 结果无效或无法解析也结束加载
                        // Sets the tip for the current list first, so it is correct even when the
                        // reply is rejected or fails to parse; it is set again after new rows are
                        // added.
                        isShowTopTips();
                        try {
                            // The "result" array is read only when CommonHttp.isDataValid accepts
                            // the reply; otherwise the list is left as it was.
                            if (CommonHttp.isDataValid(response)) {
                                llSelfOnGoingTaskLoading.setVisibility(View.GONE);
                                JSONArray _JsonArray = response
                                        .getJSONArray("result");
                                // If any element lacks a field, the parser throws and the catch
                                // below leaves the list unchanged for this whole page.
                                List<TaskInfoModel> result = pareJsonFromBean(_JsonArray);
                                if (result != null) {
                                    // An empty page 1 clears the list and shows the tip, while an
                                    // empty load-more page adds nothing.
                                    if (!isLoadMore) { // 刷新或重新加载第一页时替换列表
                                        mAcceptAllTaskInfoModels.clear();
                                    }
                                    mAcceptAllTaskInfoModels.addAll(result);
                                    isShowTopTips();
                                    // The adapter is created on the first reply that parses and is
                                    // bound to the shared list; later replies only notify it.
                                    if (mAdapter == null) {
                                        mAdapter = new AcceptAllTaskAdapter(
                                                getActivity(),
                                                mAcceptAllTaskInfoModels);
                                        mUserOngoingTaskList.setAdapter(mAdapter);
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
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, error.toString());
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
        TaskInfoModel _InfoModel = (TaskInfoModel) parent
                .getItemAtPosition(position);
        Bundle _Bundle = new Bundle();
        _Bundle.putString("taskId", _InfoModel.getId());
        Intent _Intent = new Intent(getActivity(),
                TaskDetailFragmentActivity.class);
        _Intent.putExtras(_Bundle);
        startActivity(_Intent);
    }

    /**
     * Each getter throws JSONException on a missing or mistyped field. Android's JSONObject getInt
     * and getDouble also accept numeric strings such as "5".
     */
    private List<TaskInfoModel> pareJsonFromBean(JSONArray _JsonArray)
            throws Exception {
        List<TaskInfoModel> taskInfoList = new ArrayList<TaskInfoModel>();
        TaskInfoModel taskInfo;
        int _JsonArraySize = _JsonArray.length();
        for (int i = 0; i < _JsonArraySize; i++) {
            JSONObject _NodeJsonObject = _JsonArray.getJSONObject(i);
            taskInfo = new TaskInfoModel();
            taskInfo.setId(_NodeJsonObject.getString("id"));
            taskInfo.setTaskeCode(_NodeJsonObject.getString("task_code"));
            taskInfo.setTaskTitle(_NodeJsonObject
                    .getString("task_title"));
            taskInfo.setTaskContent(_NodeJsonObject
                    .getString("task_content"));
            taskInfo.setPrePrice(_NodeJsonObject.getString("pre_price"));
            taskInfo.setPrice(_NodeJsonObject.getString("price"));
            taskInfo.setManagedPrice(_NodeJsonObject
                    .getString("managed_price"));
            taskInfo.setEval(_NodeJsonObject.getInt("eval"));
            taskInfo.setEndTime(_NodeJsonObject.getString("end_time"));
            taskInfo.setIsSelected(_NodeJsonObject.getInt("is_selected"));
            taskInfo.setCurrentProgress(_NodeJsonObject
                    .getString("current_progress"));
            taskInfo.setIsComment(_NodeJsonObject.getInt("isComment"));
            taskInfo.setReceiverId(_NodeJsonObject
                    .getString("receiver_id"));
            taskInfo.setIsNew(_NodeJsonObject.getInt("is_new"));
            taskInfo.setReplayId(_NodeJsonObject.getString("reply_id"));
            taskInfo.setPaidPrice(_NodeJsonObject.getDouble("paid_price"));// 已经付款的价格
            taskInfo.setIsRefund(_NodeJsonObject.getInt("is_refund"));
            taskInfo.setUserIcon(_NodeJsonObject.getString("icon"));
            taskInfo.setProvince(_NodeJsonObject.getString("province"));
            taskInfo.setCity(_NodeJsonObject.getString("city"));
            taskInfo.setArea(_NodeJsonObject.getString("area"));
            taskInfo.setAddress(_NodeJsonObject.getString("address"));
            taskInfo.setCreateTaskTime(_NodeJsonObject
                    .getString("create_time"));
            taskInfo.setReplayPrice(_NodeJsonObject
                    .getDouble("reply_price"));
            taskInfoList.add(taskInfo);
        }
        return taskInfoList;
    }

    /**
     * 事件接收其
     *
     * @param eventBean
     */
    public void onEvent(EventBean eventBean) {
        // Any EventBean with this tag reloads from page 1 and shows the loading panel, replacing
        // the current rows.
        if (eventBean.getTag().equals(EVENT_BUS_TAG)) {
            mPageNum = 1;
            initDatas(false, mPageNum, false);
        }
    }

    /**
     * 判断显示顶心部提示信息
     */
    private void isShowTopTips() {
        // The tip is visible exactly when the shared list is empty.
        if (!mAcceptAllTaskInfoModels.isEmpty()) {
            tvSelfOnGoingTaskTips.setVisibility(View.GONE);
        } else {
            tvSelfOnGoingTaskTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        mRequestQueue.cancelAll(getActivity());
        // Undoes the registration made in onCreate, so events stop reaching this destroyed
        // instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
