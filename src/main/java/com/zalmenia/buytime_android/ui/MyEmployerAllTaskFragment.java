/*
 * Shows a paged list of tasks fetched for the current user, with fixed status and publisher values
 * in the request URL. The first page loads when the view is created. Each pull to load more raises
 * mIndex and requests the next page. Results are appended to mInfoModels; the adapter is created
 * on the first parsed page and only notified after that. A tip text is shown while the accumulated
 * list is empty, and tapping a row opens the task detail with its id.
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

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.MyEmployerAllTaskAdapter;
import com.zalmenia.buytime_android.model.TaskInfoModel;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.widget.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 查看我的雇主--->全部任务
 */
public class MyEmployerAllTaskFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	private static final String TAG = "MyEmployerAllTaskFragment";
	private PullRefreshListView mUserOngoingTaskList;
	/**
	 * Page number sent as pageNum, starting at 1 and raised before each load-more request, so the
	 * first pull asks for page 2.
	 */
	private int mIndex = 1;
	/**
	 * Accumulates rows from every loaded page. It is handed to the adapter once, and later pages
	 * are appended here and shown through notifyDataSetChanged.
	 */
	private List<TaskInfoModel> mInfoModels = new ArrayList<TaskInfoModel>();
	/**
	 * Sent as the isPublisher value in the URL.
	 */
	private static final String PUBLISHER = "1";
	/**
	 * Sent as the status value in the URL.
	 */
	private static final String STATUS = "3";
	private SharedPreferences mPreferences;
	private RequestQueue mRequestQueue;
	private MyEmployerAllTaskAdapter mAdapter;
	private TextView tvSelfOnGoingTaskTips;
	private LinearLayout llSelfOnGoingTaskLoading;
	private AppContext mAppContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = (AppContext)getActivity().getApplicationContext();
		mRequestQueue = mAppContext.getRequestQueue();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_employer_all_task_layout, container,false);
		initView(view);
		// Requests page mIndex, which is 1 when the view is first created.
		initDatas(mIndex,false);
		return view;
	}

	private void initView(View view){
		mUserOngoingTaskList = (PullRefreshListView)view.findViewById(R.id.lvUserSelfOngoingTask);
		tvSelfOnGoingTaskTips = (TextView) view.findViewById(R.id.tvSelfOnGoingTaskTips);
		llSelfOnGoingTaskLoading = (LinearLayout) view.findViewById(R.id.llSelfOnGoingTaskLoading);
		mUserOngoingTaskList.setOnItemClickListener(this);
		mUserOngoingTaskList.setOnPullToResfeshListener(new PullRefreshListView.OnPullToRefreshListener() {
					@Override
					public void onLoadMoreData() {
						mIndex = mIndex +1;
						initDatas(mIndex,true);
						mUserOngoingTaskList.loadComplete();
					}
		});
	}
	
	private void initDatas(int resultIndex,final boolean isLoadMore) {
		// Preferences are read again on every call, so each page uses the userId stored at that
		// moment.
		mPreferences = mAppContext.getSharedPreferences("user");
		//分页查询数据
		if(isLoadMore){
			llSelfOnGoingTaskLoading.setVisibility(View.GONE);
		}else{
			llSelfOnGoingTaskLoading.setVisibility(View.VISIBLE);
		}
		// For page 2 the path ends in "/status/3/userId/<id>/isPublisher/1/pageNum/2".
		String _TaskListRequestUrl = "http://app-server.example/api/User/getTaskByStatus/token/YOUR_API_TOKEN" 
				+ "/status/" + STATUS + "/userId/" + mPreferences.getString("userId", "") + "/isPublisher/" + PUBLISHER
				+ "/pageNum/" + resultIndex;
		JsonObjectRequest _SelfOnGoingRequest = new JsonObjectRequest(Method.GET, 
				_TaskListRequestUrl,null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only a valid response hides the loading block; otherwise the
							// response is logged and the block stays as it was.
							if(CommonHttp.isDataValid(response)){
								llSelfOnGoingTaskLoading.setVisibility(View.GONE);
								JSONArray _JsonArray = response.getJSONArray("result");
								List<TaskInfoModel> paserJsonFromBean = pareJsonFromBean(_JsonArray);
								if(paserJsonFromBean!=null){
									mInfoModels.addAll(paserJsonFromBean);
									// The tip follows the accumulated list, so an empty later page
									// does not bring the tip back when earlier pages had rows.
									isShowTopTips();
									// The adapter is created on the first parsed page, even an
									// empty one. After that the same adapter is just notified of
									// the appended rows.
									if(mAdapter==null){
										mAdapter = new MyEmployerAllTaskAdapter(getActivity(), mInfoModels);
										mUserOngoingTaskList.setAdapter(mAdapter);
									}else{
										mAdapter.notifyDataSetChanged();
										
									}
								}else {
									Log.i(TAG, "全部任务数据====" + response.toString());
								}
				
							}else{
								Log.i(TAG, "全部任务数据====" + response.toString());
							}
						
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged. The page number already advanced, so the next
						// pull asks for the page after the failed one.
						Log.i(TAG, error.toString());
					}
		});
		mRequestQueue.add(_SelfOnGoingRequest);
	}

	//AdapterView.OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// getItemAtPosition on the parent goes through the list's own adapter, so any header rows
		// the list adds are counted when mapping position to a model.
		TaskInfoModel _InfoModel = (TaskInfoModel)parent.getItemAtPosition(position);
		Bundle _Bundle = new Bundle();
		_Bundle.putString("taskId", _InfoModel.getId());
		Intent _Intent = new Intent(getActivity(),TaskDetailFragmentActivity.class);
		_Intent.putExtras(_Bundle);
		startActivity(_Intent);
	}
	
	/**
	 * Any missing key or wrong type throws and drops the whole page in the catch of onResponse.
	 * For example, one row without "reply_count" leaves none of that page's rows shown.
	 */
	private List<TaskInfoModel> pareJsonFromBean(JSONArray _JsonArray) throws Exception {
		List<TaskInfoModel> mTaskInfoList = new ArrayList<TaskInfoModel>();
		int _JsonArraySize = _JsonArray.length();
		for(int i=0;i<_JsonArraySize;i++){
			JSONObject _NodeJsonObject = _JsonArray.getJSONObject(i);
			TaskInfoModel _TaskInfoModel = new TaskInfoModel();
			_TaskInfoModel.setId(_NodeJsonObject.getString("id"));
			_TaskInfoModel.setTaskTitle(_NodeJsonObject.getString("task_title"));
			_TaskInfoModel.setTaskContent(_NodeJsonObject.getString("task_content"));
			_TaskInfoModel.setPrePrice(_NodeJsonObject.getString("pre_price"));
			_TaskInfoModel.setPrice(_NodeJsonObject.getString("price"));
			_TaskInfoModel.setManagedPrice(_NodeJsonObject.getString("managed_price"));
			_TaskInfoModel.setEval(_NodeJsonObject.getInt("eval"));
			_TaskInfoModel.setEndTime(_NodeJsonObject.getString("end_time"));
			_TaskInfoModel.setIsSelected(_NodeJsonObject.getInt("is_selected"));
			_TaskInfoModel.setCurrentProgress(_NodeJsonObject.getString("current_progress"));
			_TaskInfoModel.setIsComment(_NodeJsonObject.getInt("isComment"));
			_TaskInfoModel.setReceiverId(_NodeJsonObject.getString("receiver_id"));
			_TaskInfoModel.setTask_status(_NodeJsonObject.getString("task_status"));
			_TaskInfoModel.setReplayCunt(_NodeJsonObject.getInt("reply_count"));
			_TaskInfoModel.setTaskTypeIcon(_NodeJsonObject.getString("task_type_icon"));
			_TaskInfoModel.setCreateTime(_NodeJsonObject.getString("create_time"));
			mTaskInfoList.add(_TaskInfoModel);
		}
		return mTaskInfoList;
	}
	
	/**
	 * Checks the accumulated list rather than the last page, so it reflects everything loaded so
	 * far.
	 */
	private void isShowTopTips(){
		if(!mInfoModels.isEmpty()){
			tvSelfOnGoingTaskTips.setVisibility(View.GONE);
		}else{
			tvSelfOnGoingTaskTips.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		mRequestQueue.cancelAll(getActivity());
		super.onDestroy();
	}

}
