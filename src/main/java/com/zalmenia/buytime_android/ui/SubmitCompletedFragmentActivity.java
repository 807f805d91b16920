/*
 * Shows a summary of a just-submitted task from the launching intent's extras, then fetches the
 * users recommended for the task's type and lists them. onCreate binds the views before initDatas
 * reads the extras, because initDatas writes into those views and starts the network fetch whose
 * response fills the ListView adapter. The task id, title, code and price read from the extras are
 * kept in fields. Clicks on the title, the price area or the bounty button forward them to the
 * detail or payment screens, and a click on a recommended user opens that user's home page.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.SubmitRecommendUserListAdapter;
import com.zalmenia.buytime_android.model.SubmitRecommendUserModel;
import com.zalmenia.buytime_android.net.CommonHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitCompletedFragmentActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = SubmitCompletedFragmentActivity.class.getSimpleName();
	private AppContext mAppContext;
	private RequestQueue mRequestQueue;
	private TextView mSubmitTaskTitleTextView;
	private TextView mManagedBounty;
	private TextView mProductSecurityDeposit;
	private TextView mTaskBountyPrice;
	private TextView mProductOfPrice;
	private LinearLayout mllPriceArea;
	private ListView mRecommendUserList;

	private String mtaskId;
	private double mPrice;
	private double mPrePrice;
	private String mTaskTitle;
	private String mTaskCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request queue is taken from the application object rather than created here.
		mAppContext = (AppContext) getApplicationContext();
		mRequestQueue = mAppContext.getRequestQueue();
		setContentView(R.layout.submit_completed_layout);
		appCommonedBack();
		setTitleAndRightShare(getString(R.string.public_commplete_title), false);
		// initView must run before initDatas, because initDatas sets text on the views that
		// initView looks up.
		initView();
		initDatas();
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		Intent _Intent = getIntent();
		if (_Intent != null) {
			Bundle _Bundle = _Intent.getExtras();
			// getDouble returns 0 for a missing key, so an absent prePrice hides the deposit line
			// below.
			mPrePrice = _Bundle.getDouble("prePrice");
			mTaskTitle = _Bundle.getString("taskTitle");
			mTaskCode = _Bundle.getString("taskCode");
			mtaskId = _Bundle.getString("taskId");
			mPrice = _Bundle.getDouble("price");
			mSubmitTaskTitleTextView.setText(mTaskTitle);
			// A deposit of exactly 0 hides the line. For example, 50.0 shows the line with 50.0,
			// while 0.0 sets it to GONE so it takes no space.
			if (mPrePrice != 0) {
				mProductSecurityDeposit.setText("服务保证金 ：￥" + mPrePrice);
			} else {
				mProductSecurityDeposit.setVisibility(View.GONE);
			}
			mTaskBountyPrice.setText("任务赏金   ：￥ " + mPrice);
			mProductOfPrice.setText("商品大约价格    ：￥" + _Bundle.getDouble("goodsPrice"));
			// The task type id is used only for the recommended-user request and is not kept in a
			// field.
			showRecommendUserList(_Bundle.getString("taskTypeId"));
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mSubmitTaskTitleTextView = (TextView) findViewById(R.id.tvSubmitTaskTitle);
		mManagedBounty = (TextView) findViewById(R.id.tvManagedBounty);
		mProductSecurityDeposit = (TextView) findViewById(R.id.tvProductSecurityDeposit);
		mTaskBountyPrice = (TextView) findViewById(R.id.tvTaskBountyPrice);
		mProductOfPrice = (TextView) findViewById(R.id.tvProductOfPrice);
		mllPriceArea = (LinearLayout) findViewById(R.id.llPriceArea);
		mManagedBounty.setOnClickListener(this);
		mSubmitTaskTitleTextView.setOnClickListener(this);
		mllPriceArea.setOnClickListener(this);
		mRecommendUserList = (ListView) findViewById(R.id.lvTaskRecomendUserList);
		mRecommendUserList.setOnItemClickListener(this);
	}

	/**
	 * 显示推荐用户
	 * 
	 * @param taskTypeId
	 */
	private void showRecommendUserList(String taskTypeId) {
		// The task type id is appended as the last path segment of the GET URL.
		String url = "http://api.service.example/api/Task/getUserListByTaskTypeId/token/YOUR_API_TOKEN/taskTypeId/"
				+ taskTypeId;
		JsonObjectRequest userListRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// A response that CommonHttp.isDataValid rejects is ignored and leaves
							// the list empty; valid user entries are under the result key.
							if (CommonHttp.isDataValid(response)) {
								JSONArray _JsonArray = response.getJSONArray("result");
								List<SubmitRecommendUserModel> userModels = parserJson(_JsonArray);
								if (userModels != null) {
									// A new adapter replaces any earlier one each time a valid
									// response arrives.
									mRecommendUserList.setAdapter(new SubmitRecommendUserListAdapter(
											SubmitCompletedFragmentActivity.this, userModels));
								}
							}
						} catch (Exception e) {
							// Any parse error, such as one user entry missing a field, drops the
							// whole list without telling the user.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only shows a toast and does not retry.
						showToast("网络错误 ， 请重试 ！");
					}
				});
		mRequestQueue.add(userListRequest);
	}

	/**
	 * 解析json对象
	 */
	private List<SubmitRecommendUserModel> parserJson(JSONArray jsonArray) throws Exception {
		List<SubmitRecommendUserModel> _RecommendUserModels = new ArrayList<SubmitRecommendUserModel>();
		int _JsonArraySize = jsonArray.length();
		for (int i = 0; i < _JsonArraySize; i++) {
			JSONObject _NodeJsonObject = jsonArray.getJSONObject(i);
			_RecommendUserModels.add(new SubmitRecommendUserModel(_NodeJsonObject.getString("user_id"),
					_NodeJsonObject.getString("real_name"), _NodeJsonObject.getString("icon"), _NodeJsonObject
							.getString("brief_introduction"), _NodeJsonObject.getString("title"), _NodeJsonObject
							.getString("profile"), _NodeJsonObject.getString("volume"), _NodeJsonObject
							.getString("user_name"), _NodeJsonObject.getString("address"), _NodeJsonObject
							.getString("province"), _NodeJsonObject.getString("city"), _NodeJsonObject
							.getString("area")));
		}
		return _RecommendUserModels;
	}

	@Override
	public void onClick(View v) {
		// Every click builds the same base bundle from the fields set in initDatas, with
		// currentProgress fixed at 1.
		Bundle _Bundle = new Bundle();
		_Bundle.putDouble("orderAmount", mPrice);
		_Bundle.putString("taskTitle", mTaskTitle);
		_Bundle.putString("currentProgress", "1");
		_Bundle.putString("taskCode", mTaskCode);
		_Bundle.putString("taskId", mtaskId);
		switch (v.getId()) {
			// The title and the price area open the task detail screen with the identical bundle.
			case R.id.tvSubmitTaskTitle:// 任务详情
				openNewActivity(TaskDetailFragmentActivity.class, _Bundle);
				break;
			case R.id.llPriceArea:// 打开任务详情
				openNewActivity(TaskDetailFragmentActivity.class, _Bundle);
				break;
			case R.id.tvManagedBounty:// 托管赏金
				// Only the bounty button adds payFlag 1 before opening the payment list.
				_Bundle.putInt("payFlag", 1);
				openNewActivity(PayListPageFragmentActivity.class, _Bundle);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked row's model comes from the adapter, which exists only after a valid
		// recommended-user response.
		SubmitRecommendUserModel userModel = (SubmitRecommendUserModel) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putString("userId", userModel.getUserId());
		// The real name is passed when it is non-empty, otherwise the user name; for example, an
		// empty real_name with user_name abc passes abc.
		bundle.putString("userName",
				userModel.getRealName().equals("") ? userModel.getUserName() : userModel.getRealName());
		openNewActivity(PersonHomePageFragmentActivity.class, bundle);
	}

}
