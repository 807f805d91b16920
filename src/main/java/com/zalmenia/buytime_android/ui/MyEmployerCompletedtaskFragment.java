/*
 * Shows a paged, pull-to-load-more list of tasks fetched by a GET request whose URL carries status
 * "2", the saved userId and isPublisher "1". Both onCreateView and a matching EventBus event
 * reload page 1 and replace the rows, while each load-more pull bumps mIndex and appends the next
 * page. Every path goes through initDatas, whose response callback parses the "result" array with
 * pareJsonFromBean, fills the shared mInfoModels list and builds the adapter on the first success.
 * isShowTopTips toggles the empty-list tip from that same list, and tapping a row opens the task
 * detail screen with the task's id.
 */
package com.zalmenia.buytime_android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.zalmenia.buytime_android.adapter.CompletedTaskListAdapter;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.TaskInfoModel;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.widget.PullRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已完成的任务
 */
public class MyEmployerCompletedtaskFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Fragment's Tag
     */
    private static final String TAG = "MyEmployerCompletedtaskFragment";

    /**
     * EventBus's TAG
     */
    public static final String EVENT_BUS_TAG = "SelfCompletedtask";

    /**
     * 任务状态
     */
    private static final String STATUS = "2";

    /**
     * Passed to CompletedTaskListAdapter as its third argument when the adapter is built.
     */
    private static final int SELF_TASK = 1;

    /**
     * Fills the isPublisher path segment of every request URL.
     */
    private static final String PUBLISHER = "1";

    /**
     * 自己完成列表任务
     */
    private PullRefreshListView mSelfCompletedTaskList;

    /**
     * AppContext 对象
     */
    private AppContext mAppContext;

    /**
     * SharedPreferences 对象
     */
    private SharedPreferences mPreferences;

    /**
     * 请求队列
     */
    private RequestQueue mRequestQueue;

    /**
     * 适配器
     */
    private CompletedTaskListAdapter mAdapter;

    /**
     * 页数
     */
    private int mIndex = 1;

    /**
     * 任务对象
     */
    private List<TaskInfoModel> mInfoModels = new ArrayList<TaskInfoModel>();

    /**
     * 温馨提示
     */
    private TextView tvSelfOnGoingTaskTips;

    /**
     * ProgressDialog
     */
    private ProgressDialog mProgressDialog;

    /**
     * Progress
     */
    private LinearLayout llSelfOnGoingTaskLoading;

    /**
     * Gets the application-wide Volley queue and registers with the default EventBus so onEvent
     * receives posted EventBeans; onDestroy reverses both.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mAppContext = (AppContext) getActivity().getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Every new view starts again from page 1 with a full reload; rows kept in mInfoModels from an
     * earlier view stay until that response parses and replaces them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.self_completed_task_layout, container, false);
        initView(view);
        mIndex = 1; // 新建的视图从第一页加载
        initDatas(mIndex,false);
        return view;
    }

    /**
     * Binds the views and the pull listener; on the first view the adapter is still null, so it is
     * attached later by the first successful response.
     */
    private void initView(View view) {
        mSelfCompletedTaskList = (PullRefreshListView) view.findViewById(R.id.lvSelfCompletedTaskList);
        tvSelfOnGoingTaskTips = (TextView) view.findViewById(R.id.tvSelfOnGoingTaskTips);
        llSelfOnGoingTaskLoading = (LinearLayout) view.findViewById(R.id.llSelfOnGoingTaskLoading);
        mSelfCompletedTaskList.setOnItemClickListener(this);
        if (mAdapter != null) mSelfCompletedTaskList.setAdapter(mAdapter); // 视图重建后列表仍用原来的适配器
        mSelfCompletedTaskList.setOnPullToResfeshListener(new PullRefreshListView.OnPullToRefreshListener() {
            @Override
            public void onLoadMoreData() {
                // Example: after page 1, a pull makes mIndex 2 and requests pageNum 2; if that
                // request fails the error listener sets it back to 1, so the next pull asks for
                // page 2 again.
                mIndex++;
                initDatas(mIndex,true);
                mSelfCompletedTaskList.loadComplete();
            }
        });
    }

    /**
     * 获取已完成网络数据
     *
     * @param pageNum
     */
    private void initDatas(int pageNum,final boolean isLoadMore) {
        // Read on each call so the current saved userId is used; when none is saved the URL gets
        // an empty segment between userId and isPublisher.
        mPreferences = mAppContext.getSharedPreferences("user");
        // Only a full reload shows the loading block; a load-more keeps it hidden.
        if (isLoadMore){
            llSelfOnGoingTaskLoading.setVisibility(View.GONE);
        }else {
            llSelfOnGoingTaskLoading.setVisibility(View.VISIBLE);
        }
        String requestUrl = "http://tasks.example/api/User/getTaskByStatus/token/YOUR_API_TOKEN/status/" + STATUS + "/userId/" + mPreferences.getString("userId", "") + "/isPublisher/" + PUBLISHER + "/pageNum/" + pageNum;
        // The request only joins the shared queue here and its callbacks run later on the main
        // thread, so mIndex may have changed again before the response arrives.
        JsonObjectRequest _selfOnGoingRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                llSelfOnGoingTaskLoading.setVisibility(View.GONE); // 结果无效或无法解析也结束加载
                isShowTopTips();
                try {
                    // A response CommonHttp rejects leaves the list and adapter as they were; the
                    // tip was already set from the current rows above.
                    if (CommonHttp.isDataValid(jsonObject)) {
                        JSONArray _JsonArray = jsonObject.getJSONArray("result");
                        llSelfOnGoingTaskLoading.setVisibility(View.GONE);
                        // A missing or mistyped key in any element throws into the catch below, so
                        // the whole page is dropped and the list is neither cleared nor extended.
                        List<TaskInfoModel> result = pareJsonFromBean(_JsonArray);
                        if (result != null) {
                            if (!isLoadMore) mInfoModels.clear(); // 重新加载时替换列表
                            mInfoModels.addAll(result);
                            // Called again now that the list holds this response's rows; the
                            // earlier call reflected the list before it.
                            isShowTopTips();
                            // The adapter is built once, on the first successful response, around
                            // mInfoModels; later responses change that list in place and only
                            // notify.
                            if (mAdapter == null) {
                                mAdapter = new CompletedTaskListAdapter(getActivity(), mInfoModels, SELF_TASK);
                                mSelfCompletedTaskList.setAdapter(mAdapter);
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
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, volleyError.toString());
                llSelfOnGoingTaskLoading.setVisibility(View.GONE);
                isShowTopTips();
                if (isLoadMore) mIndex--; // 这一页没有取到，下次再取
            }
        });
        mRequestQueue.add(_selfOnGoingRequest);
    }

    /**
     * Rows are TaskInfoModel objects; only the tapped task's id is passed on, under the "taskId"
     * extra.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        TaskInfoModel _InfoModel = (TaskInfoModel) adapterView.getItemAtPosition(i);
        Bundle _Bundle = new Bundle();
        _Bundle.putString("taskId", _InfoModel.getId());
        Intent _Intent = new Intent(getActivity(), TaskDetailFragmentActivity.class);
        _Intent.putExtras(_Bundle);
        startActivity(_Intent);
    }

    /**
     * JSON 转换为 Bean
     *
     * @param _JsonArray Json 数据
     * @throws Exception
     */
    private List<TaskInfoModel> pareJsonFromBean(JSONArray _JsonArray) throws Exception {
        // Copies each element's fields one by one; an empty array gives an empty list, which on a
        // reload still clears the rows and makes isShowTopTips show the tip.
        List<TaskInfoModel> taskInfoList = new ArrayList<TaskInfoModel>();
        int _JsonArraySize = _JsonArray.length();
        for (int i = 0; i < _JsonArraySize; i++) {
            JSONObject _NodeJsonObject = _JsonArray.getJSONObject(i);
            TaskInfoModel taskInfo = new TaskInfoModel();
            taskInfo.setId(_NodeJsonObject.getString("id"));
            taskInfo.setTaskTitle(_NodeJsonObject.getString("task_title"));
            taskInfo.setTaskContent(_NodeJsonObject.getString("task_content"));
            taskInfo.setPrePrice(_NodeJsonObject.getString("pre_price"));
            taskInfo.setPrice(_NodeJsonObject.getString("price"));
            taskInfo.setManagedPrice(_NodeJsonObject.getString("managed_price"));
            taskInfo.setEval(_NodeJsonObject.getInt("eval"));
            taskInfo.setEndTime(_NodeJsonObject.getString("end_time"));
            taskInfo.setIsSelected(_NodeJsonObject.getInt("is_selected"));
            taskInfo.setCurrentProgress(_NodeJsonObject.getString("current_progress"));
            taskInfo.setIsComment(_NodeJsonObject.getInt("isComment"));
            taskInfo.setAcceptUserId(_NodeJsonObject.getString("accept_user_id"));
            taskInfo.setReceiverId(_NodeJsonObject.getString("receiver_id"));
            taskInfoList.add(taskInfo);
        }
        return taskInfoList;
    }

    /**
     * Every posted EventBean arrives here; only one tagged SelfCompletedtask resets to page 1 and
     * reloads, any other tag is ignored.
     */
    @SuppressWarnings("unused")
    public void onEvent(EventBean _EventBean) {
        if (_EventBean.getTag().equals(EVENT_BUS_TAG)) {
            mIndex = 1;
            initDatas(mIndex,false);
        }
    }

    /**
     * Depends on mInfoModels alone: the tip is visible exactly when no rows are stored, whatever
     * the last response was.
     */
    private void isShowTopTips() {
        if (!mInfoModels.isEmpty()) {
            tvSelfOnGoingTaskTips.setVisibility(View.GONE);
        } else {
            tvSelfOnGoingTaskTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels queued requests tagged with the host activity and stops EventBus delivery before the
     * fragment goes away.
     */
    @Override
    public void onDestroy() {
        mRequestQueue.cancelAll(getActivity());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
