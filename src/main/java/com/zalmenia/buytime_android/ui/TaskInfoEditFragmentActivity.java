/*
 * Lets the user change an existing task's title, description, bounty, goods price and deposit,
 * then posts the changes to the server. onCreate keeps the launching extras in a field before
 * initView and initDatas run, because both read from it. initView hides the deposit row when
 * isEnsure is 0, and initDatas fills the fields. Pressing submit disables the button, validates
 * the input and sends a POST built from the current field text. On success an event tagged
 * TaskDetail is posted and the screen closes; a failure re-enables the button.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.NormalPostRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 任务信息编辑页签
 **/
public class TaskInfoEditFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static final String EVENT_BUS_TAG = "TaskInfoEdit";

	private static final String TAG = TaskInfoEditFragmentActivity.class.getSimpleName();

	private AppContext mAppContext;
	private RequestQueue mRequestQueue;

	/** 任务id */
	private String mTaskId;
	/** 任务赏金 */
	private EditText mTaskPrice;
	private String mTaskPriceStr;
	/** 任务描述 */
	private EditText mTaskContent;
	private String mTaskContentStr;
	/** 任务标题 */
	private EditText mTaskTitle;
	/** 服务保证金 */
	private EditText etSecurityDeposit;
	private String mPrePrice;
	/** 大约价格 */
	private EditText etGoodsPrice;
	private String mGoodsPrice;
	/** 参数数据 */
	private Bundle _Bundle;
	/** 通用标题 */
	private TextView mAppCommonTitleName;
	/** 确认按钮 */
	private Button mBtnSubmit;
	private LinearLayout mllSecurityDeposit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_info_edit_layout);
		mAppContext = (AppContext) getApplicationContext();
		mRequestQueue = mAppContext.getRequestQueue();
		Intent _Intent = getIntent();
		if (_Intent != null) {
			// initView and initDatas both read this bundle, so it is assigned before they are
			// called.
			_Bundle = _Intent.getExtras();
		}
		// 后退
		appCommonedBack();
		initView();
		initDatas();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mTaskPrice = (EditText) findViewById(R.id.etTaskPrice);
		mTaskContent = (EditText) findViewById(R.id.etTaskDesc);
		etGoodsPrice = (EditText) findViewById(R.id.etGoodsPrice);
		etSecurityDeposit = (EditText) findViewById(R.id.etSecurityDeposit);
		mllSecurityDeposit = (LinearLayout) findViewById(R.id.llSecurityDeposit);
		mTaskTitle = (EditText) findViewById(R.id.etTaskTitle);
		mBtnSubmit = (Button) findViewById(R.id.btnSubmit);
		mAppCommonTitleName = (TextView) findViewById(R.id.tvAppCommonTitleName);
		mAppCommonTitleName.setText("修改任务");
		// isEnsure 0, which is also what a missing key gives, hides the deposit row; its field is
		// still filled and still sent on update.
		if (_Bundle.getInt("isEnsure") == 0) {
			mllSecurityDeposit.setVisibility(View.GONE);
		}
		mBtnSubmit.setOnClickListener(this);
	}

	/**
	 * 初始化 从上个页签传递来的数据
	 */
	private void initDatas() {
		mTaskId = _Bundle.getString("taskId");
		// Numeric extras become text through String.valueOf, so a price of 50 shows as 50.0 and an
		// absent key shows as 0.0.
		mTaskPriceStr = String.valueOf(_Bundle.getDouble("price"));
		mTaskContentStr = _Bundle.getString("taskContent");
		mGoodsPrice = String.valueOf(_Bundle.getDouble("goodsPrice"));
		mPrePrice = String.valueOf(_Bundle.getDouble("prePrice"));
		etGoodsPrice.setText(mGoodsPrice);
		mTaskPrice.setText(mTaskPriceStr);
		mTaskContent.setText(mTaskContentStr);
		etSecurityDeposit.setText(mPrePrice);
		mTaskTitle.setText(_Bundle.getString("taskTitle"));
	}

	@Override
	public void onClick(View v) {
		// Nothing happens when the task id is empty. The button is disabled first to block
		// repeated submits and is re-enabled only when validation or the request fails.
		if (!mTaskId.equals("")) {
			mBtnSubmit.setEnabled(false);
			if (isCheckVal()) {
				updateTaskContent();
			} else {
				mBtnSubmit.setEnabled(true);
			}
		}
	}

	/**
	 * 更新任务信息
	 */
	private void updateTaskContent() {
		showProgressDialog("正在更新任务信息....");
		// Values come from the fields as edited, not from the strings saved in initDatas. The
		// goods price and deposit are sent as typed, without the checks in isCheckVal.
		Map<String, String> params = new HashMap<String, String>();
		params.put("taskId", mTaskId);
		params.put("price", mTaskPrice.getText().toString().trim());
		params.put("taskContent", mTaskContent.getText().toString().trim());
		params.put("goodsPrice", etGoodsPrice.getText().toString().trim());
		params.put("prePrice", etSecurityDeposit.getText().toString().trim());
		params.put("taskTitle", mTaskTitle.getText().toString().trim());
		String url = "http://api.service.example/api/Task/updateTask/token/YOUR_API_TOKEN";
		Request<JSONObject> updateTaskRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (CommonHttp.isDataValid(response)) {
						// On success the button stays disabled because the screen is finished.
						hidProgressDialog();
						showToast("编辑任务成功!");
						EventBean eventBean = new EventBean();
						// The event carries only the tag TaskDetail and no task data.
						eventBean.setTag("TaskDetail");
						EventBus.getDefault().post(eventBean);
						AppManager.getAppManager().finishActivity();
					} else {
						hidProgressDialog();
						mBtnSubmit.setEnabled(true);
						showToast("编辑任务失败!");
					}
				} catch (Exception e) {
					// An exception while reading the response is handled the same way as an
					// invalid response.
					hidProgressDialog();
					mBtnSubmit.setEnabled(true);
					showToast("编辑任务失败!");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hidProgressDialog();
				mBtnSubmit.setEnabled(true);
				showToast("网络错误!");
			}
		}, params);
		mRequestQueue.add(updateTaskRequest);
	}

	/**
	 * 判断空值
	 */
	private boolean isCheckVal() {
		// Checks run in order and stop at the first failure, showing one toast: empty bounty,
		// empty description, then bounty not above zero. A bounty like 12a makes Double.valueOf
		// throw and is reported as a format error, while 0 or -5 fails the third check.
		boolean isCheck = false;
		String _TaskPrice = mTaskPrice.getText().toString().trim();
		String _TaskContent = mTaskContent.getText().toString().trim();
		etSecurityDeposit.getText().toString().trim();
		etGoodsPrice.getText().toString().trim();
		try {
		if (_TaskPrice.equals("")) {
			showToast("任务赏金不能空!");
		} else if (_TaskContent.equals("")) {
			showToast("任务详情不能为空!");
		} else if (Double.valueOf(_TaskPrice) <= 0) {
			showToast("任务赏金不能小于0!");
		} else {
			isCheck = true;
		}
		} catch (NumberFormatException e) {
			showToast("任务赏金格式错误!");
		}
		return isCheck;
	}

	@Override
	protected void onDestroy() {
		// Volley's cancelAll with this activity only removes queued requests whose tag is this
		// activity.
		mRequestQueue.cancelAll(this);
		super.onDestroy();
	}
}
