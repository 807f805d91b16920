/*
 * Shows the user's tasks fetched with status "1" and isPublisher "1" as a paged list that loads
 * more on pull. A new view, or an EventBus event tagged SelfOngoingTask, reloads page 1 and
 * replaces the rows, while each pull increments mIndex and appends the next page. initDatas builds
 * the request, and its response callback parses the "result" array through pareJsonFromBean into
 * the shared mInfoModels list, which both the adapter and the empty tip read. Tapping a row opens
 * the task detail screen for that task's id.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.zalmenia.buytime_android.adapter.MyEmployerAllTaskAdapter;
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
 * 还在进行中的任务
 */
public class MyEmployerOngoingTaskFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Fragment's Tag
     */
    private static final String TAG = "MyEmployerOngoingTaskFragment";

    /**
     * EventBus's TAG
     */
    public static final String EVENT_BUS_TAG = "SelfOngoingTask";

    /**
     * 状态  1代表进行中的任务
     */
    private static final String STATUS = "1";
    /**
     * Fills the isPublisher segment of the request URL.
     */
    private static final String PUBLISHER = "1";

    /**
     * These live on the fragment rather than the view, so they survive view recreation; mIndex
     * holds the last page requested.
     */
    private PullRefreshListView mUserOngoingTaskList;
    private AppContext mAppContext;
    private SharedPreferences mPreferences;
    private RequestQueue mRequestQueue;
    private MyEmployerAllTaskAdapter mAdapter;
    private int mIndex = 1;
    private List<TaskInfoModel> mInfoModels=new ArrayList<>();
    /**
    * 温馨提示
    */
    private TextView tvSelfOnGoingTaskTips;

    private LinearLayout llSelfOnGoingTaskLoading;

    /**
     * Takes the application-wide Volley queue and registers with EventBus so onEvent gets posted
     * events; onDestroy reverses both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = (AppContext) getActivity().getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        EventBus.getDefault().register(this);
    }

    /**
     * Inflates the all-tasks layout and requests page 1 for every new view; stored rows stay until
     * that response parses and replaces them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _View = inflater.inflate(R.layout.my_employer_all_task_layout, container, false);
        initView(_View);
        mIndex = 1; // 新建的视图从第一页加载
        initDatas(mIndex,false);
        return _View;
    }

    /**
     * Binds views and the pull listener; on the first view the adapter is still null and is
     * attached once the first response succeeds.
     */
    private void initView(View _View) {
        mUserOngoingTaskList = (PullRefreshListView) _View.findViewById(R.id.lvUserSelfOngoingTask);
        tvSelfOnGoingTaskTips = (TextView) _View.findViewById(R.id.tvSelfOnGoingTaskTips);
        llSelfOnGoingTaskLoading = (LinearLayout) _View.findViewById(R.id.llSelfOnGoingTaskLoading);
        mUserOngoingTaskList.setOnItemClickListener(this);
        if (mAdapter != null) mUserOngoingTaskList.setAdapter(mAdapter); // 视图重建后列表仍用原来的适配器
        mUserOngoingTaskList.setOnPullToResfeshListener(new PullRefreshListView.OnPullToRefreshListener() {
            @Override
            public void onLoadMoreData() {
                // Example: with page 3 loaded, a pull sets mIndex to 4 and asks for pageNum 4; a
                // network error brings it back to 3.
                mIndex++;
                initDatas(mIndex,true);
                mUserOngoingTaskList.loadComplete();
            }
        });
    }

    private void initDatas(int pageNum,final boolean isLoadMore) {
        // The userId is read fresh on each call; when none is saved the URL gets an empty userId
        // segment.
        mPreferences = mAppContext.getSharedPreferences("user");
        // Only a full reload shows the loading block.
        if (isLoadMore){
            llSelfOnGoingTaskLoading.setVisibility(View.GONE);
        }else {
            llSelfOnGoingTaskLoading.setVisibility(View.VISIBLE);
        }
        String requestUrl = "http://tasks.example/api/User/getTaskByStatus/token/YOUR_API_TOKEN/status/" + STATUS + "/userId/" + mPreferences.getString("userId", "") + "/isPublisher/" + PUBLISHER + "/pageNum/" + pageNum;
        JsonObjectRequest _selfOnGoingRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                llSelfOnGoingTaskLoading.setVisibility(View.GONE); // 结果无效或无法解析也结束加载
                isShowTopTips();
                try {
                    // A response CommonHttp rejects leaves the list untouched; the tip already
                    // matches the current rows from the call above.
                    if (CommonHttp.isDataValid(jsonObject)) {
                        llSelfOnGoingTaskLoading.setVisibility(View.GONE);
                        JSONArray _JsonArray = jsonObject.getJSONArray("result");
                        // A JSONException from any element lands in the catch, dropping the whole
                        // page before the list is cleared or extended.
                        List<TaskInfoModel> result = pareJsonFromBean(_JsonArray);
                        if (result != null){
                            if (!isLoadMore) mInfoModels.clear(); // 重新加载时替换列表
                            mInfoModels.addAll(result);
                            isShowTopTips();
                            // The first success builds the adapter around mInfoModels; after that
                            // the list is changed in place and the adapter is only notified.
                            if (mAdapter == null) {
                                mAdapter = new MyEmployerAllTaskAdapter(getActivity(), mInfoModels);
                                mUserOngoingTaskList.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception _E) {
                    _E.printStackTrace();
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
     * Passes only the tapped task's id, as the "taskId" extra.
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
        // Unlike the completed list, each row here also reads is_new, reply_count, task_type_icon
        // and create_time; every key must be present, and the int fields must be readable as ints.
        // An empty array gives an empty list, so a reload clears the rows and shows the tip.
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
            taskInfo.setIsNew(_NodeJsonObject.getInt("is_new"));
            taskInfo.setReplayCunt(_NodeJsonObject.getInt("reply_count"));
            taskInfo.setTaskTypeIcon(_NodeJsonObject.getString("task_type_icon"));
            taskInfo.setCreateTime(_NodeJsonObject.getString("create_time"));
            taskInfoList.add(taskInfo);
        }
        return taskInfoList;
    }

    /**
     * Reacts only to events tagged SelfOngoingTask by reloading from page 1; any other tag is
     * ignored.
     */
    @SuppressWarnings("unused")
    public void onEvent(EventBean _EventBean) {
       if (_EventBean.getTag().equals(EVENT_BUS_TAG)){
           mIndex = 1;
           initDatas(mIndex,false);
       }
    }

    /**
     * Driven by mInfoModels alone: the tip is visible exactly when no rows are stored.
     */
    private void isShowTopTips() {
        if (!mInfoModels.isEmpty()) {
            tvSelfOnGoingTaskTips.setVisibility(View.GONE);
        } else {
            tvSelfOnGoingTaskTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels queued requests tagged with the host activity and unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        mRequestQueue.cancelAll(getActivity());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
