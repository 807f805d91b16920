/*
 * Searches tasks by keyword and lists the matches. The search and back buttons share one
 * BegingSreach listener that switches on the view id. Search trims the keyword, refuses an empty
 * one with a toast, and otherwise sends a GET request through the application's shared request
 * queue. The response is checked with CommonHttp.isDataValid, parsed by paserJsonTaskInfoBean into
 * TaskListModel items and shown through TaskListPageAdapter.
 */
package com.zalmenia.buytime_android.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.TaskListPageAdapter;
import com.zalmenia.buytime_android.model.TaskListModel;
import com.zalmenia.buytime_android.net.CommonHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索页面
 *
 */

public class AppSreachFragmentActivity extends BaseFragmentActivity{

	//搜索结果列表
	private ListView mListView;
	//搜索关键字
	private EditText mSreachKeyWord;
	//开始搜索
	private Button mBegingSreach;
	/** * 请求队列
	 */
	private RequestQueue mRequestQueue;
	private Button mSreachBack;

	/** * app全局context
	 */
	private AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_sreach_layout);
		// The application context is cast to AppContext, so the queue is the application-wide
		// instance.
		mAppContext = (AppContext) getApplicationContext();
		mRequestQueue = mAppContext.getRequestQueue();
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		mListView = (ListView)findViewById(R.id.ivSreachList);
		mSreachKeyWord = (EditText)findViewById(R.id.etSreachKey);
		mBegingSreach = (Button)findViewById(R.id.btnBegingSreach);
		mSreachBack = (Button)findViewById(R.id.btnSreachBack);
		mBegingSreach.setOnClickListener(new BegingSreach());
		mSreachBack.setOnClickListener(new BegingSreach());
	}
	/**
	 * 搜索关键字数据
	 */
	private void sreachKeyTaskList(String sreachKey){
		// Uri.encode escapes the keyword so that spaces or non-ASCII text stay inside one path
		// segment; for example, a b becomes a%20b.
		String url = "http://api.example/api/Home/search/token/YOUR_API_TOKEN/keyword/" + Uri.encode(sreachKey);
		JsonObjectRequest sreachRequest = new JsonObjectRequest(
				JsonObjectRequest.Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (CommonHttp.isDataValid(response)) {
								JSONArray jsonArray = response.getJSONArray("result");
								List<TaskListModel> infoModels = paserJsonTaskInfoBean(jsonArray);
								// Empty results leave the list's previous adapter in place, so
								// earlier matches stay on screen.
								if(!infoModels.isEmpty()){
									mListView.setAdapter(new TaskListPageAdapter(AppSreachFragmentActivity.this,infoModels));
								}
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					// As with parse failures above, network errors are dropped without any message
					// to the user.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		//将请求加入到请求队列中
		mRequestQueue.add(sreachRequest);

	}
	/**
	 * 解析网络数据到TaskListModel中
	 */
	private List<TaskListModel> paserJsonTaskInfoBean(JSONArray jsonArray) throws Exception{
		// Every item must have all ten keys. getString throws otherwise, and the exception reaches
		// the caller's catch, so nothing is shown.
		List<TaskListModel> infoModels = new ArrayList<TaskListModel>();
		TaskListModel infoModel = null;
		JSONObject nodeJsonObject = null;
		int jsonArraySize = jsonArray.length();
		// Items keep the server's order. The returned list is new for each call and is empty when
		// the array is empty.
		for (int i=0;i<jsonArraySize;i++) {
			nodeJsonObject = jsonArray.getJSONObject(i);
			infoModel = new TaskListModel(nodeJsonObject.getString("id"), 
					nodeJsonObject.getString("task_title"), 
					nodeJsonObject.getString("create_time"), 
					nodeJsonObject.getString("icon"), 
					nodeJsonObject.getString("replynum"), 
					nodeJsonObject.getString("type_name"));
			// 价格与区域：任务列表行要用到（同任务列表页的解析）
			infoModel.setPrePrice(nodeJsonObject.getString("pre_price"));
			infoModel.setPrice(nodeJsonObject.getString("price"));
			infoModel.setTaskArea(nodeJsonObject.getString("area"));
			// getDouble also accepts a numeric string, while the other fields are kept as strings.
			infoModel.setManagedPrice(nodeJsonObject.getDouble("managed_price"));
			infoModels.add(infoModel);
		}
		return infoModels;
	}

	@Override
	protected void onDestroy() {
		mRequestQueue.cancelAll(this);
		super.onDestroy();
	}
	/**
	 * 开始搜索
	 *
	 */
	private class BegingSreach implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBegingSreach:
				String sreachKey = mSreachKeyWord.getText().toString().trim();
				// The keyword was trimmed, so input of only spaces also gets the toast and sends
				// no request.
				if (sreachKey.equals("")) {
					String title = getResources().getString(R.string.seach_message);
					showToast(title);
					break;
				}
				sreachKeyTaskList(sreachKey);
				break;
			case R.id.btnSreachBack:
				// Back closes the activity through AppManager rather than by calling finish
				// directly.
				AppManager.getAppManager().finishActivity();
				break;
			default:
				break;
			}

		}		
	}
}
