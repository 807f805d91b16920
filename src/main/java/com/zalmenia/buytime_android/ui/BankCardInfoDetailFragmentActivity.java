/*
 * Shows one bank card's details passed in through the launching Intent, and lets the user unbind
 * the card only after re-entering the login password. Clicking the title-bar button opens a
 * password dialog. A non-empty password is posted to the login endpoint, and a 200 code from that
 * endpoint chains into the delete request. A successful delete posts a tagged EventBus event and
 * finishes the screen. Both requests share the application's Volley queue, and the progress dialog
 * is shown and hidden across the two network steps.
 */
package com.zalmenia.buytime_android.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *	银行卡详情页面
 */

public class BankCardInfoDetailFragmentActivity extends BaseFragmentActivity implements View.OnClickListener{

	private AppContext mAppContext;	// 全局Context
	private RequestQueue mRequestQueue;	// 声明一个请求队列对象
	/**
	 * The builder is created once and reused, while mDialog is replaced by a fresh dialog each
	 * time the password prompt opens.
	 */
	private AlertDialog.Builder mBuilder; 	// Alert Dialog
	private AlertDialog mDialog;	
	private TextView tvBankName;	// 银行名称
	private TextView tvIsVerify; 	// 是否审核
	private TextView tvBankNo; 		// 银行卡号
	private TextView tvIsVerifyInfo;		// 审核信息
	private Button btnSubmit; 		// 删除银行卡
	/**
	 * Comes from the "id" extra and is appended to the delete URL, so it must be set by initDatas
	 * before any delete runs.
	 */
	private String mBankId; 		// 银行Id
	private SharedPreferences mPreferences;
	private LinearLayout llVerifyInfoBlock;
	/**
	 * Values of the "isVerify" extra: getIsVerifyStatus maps each one to a coloured label, and
	 * status 1 also reveals the reason block.
	 */
	private static final int IS_VERIFY_0 = 0;
	private static final int IS_VERIFY_1 = 1;
	private static final int IS_VERIFY_2 = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_info_detail_layout);
		mAppContext = (AppContext)getApplicationContext();
		mRequestQueue = mAppContext.getRequestQueue();
		mPreferences = mAppContext.getSharedPreferences("user");
		appCommonedBack();
		// The title bar supplies btnSubmit, so this call must come before initView, which attaches
		// the click listener to it.
		btnSubmit = setTitleAndRightComplete("银行卡信息");
		initView();
		initDatas();
	}
	
	private void initView(){
		tvBankName = (TextView)findViewById(R.id.tvBankName);
		tvIsVerify = (TextView)findViewById(R.id.tvIsVerify);
		tvIsVerifyInfo = (TextView)findViewById(R.id.tvIsVerifyInfo);
		tvBankNo = (TextView)findViewById(R.id.tvBankNo);
		llVerifyInfoBlock = (LinearLayout)findViewById(R.id.llVerifyInfoBlock);
		btnSubmit.setOnClickListener(this);
	}
	
	/**
	 * Reads the extras id, bankName, isVerify, reason and cardNo. For example, isVerify 1 gives
	 * the red label, makes llVerifyInfoBlock visible and fills it with "reason". An empty bankName
	 * is replaced by a fixed platform label.
	 */
	private void initDatas(){
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				mBankId = bundle.getString("id");
				String bankName = bundle.getString("bankName");
				if(bankName.equals("")){
					bankName = "第三方支付平台";
				}
				tvBankName.setText(bankName);
				// Bundle.getInt returns 0 when the key is absent, so a missing status shows the
				// first label.
				int isVerify = bundle.getInt("isVerify");
				String strIsVerify = getIsVerifyStatus(isVerify);
				tvIsVerify.setText(Html.fromHtml(strIsVerify));
				if(isVerify == IS_VERIFY_1){
					llVerifyInfoBlock.setVisibility(View.VISIBLE);
					tvIsVerifyInfo.setText(bundle.getString("reason"));
				}
				tvBankNo.setText(bundle.getString("cardNo"));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Codes outside 0 to 2 fall through the switch and return an empty string, which leaves
	 * tvIsVerify blank.
	 */
	private String getIsVerifyStatus(int code){
		String strStatus = "";
		switch (code) {
		case IS_VERIFY_0:
			strStatus = "<font color='#338FCC'>审核中</font>";
			break;
		case IS_VERIFY_1:
			strStatus = "<font color='#ff0000'>未通过审核</font>";
			break;
		case IS_VERIFY_2:
			strStatus = "<font color='#21CB55'>已通过审核</font>";
			break;
		}
		return strStatus;
	}


	@Override
	public void onClick(View v) {
		validatePasswordDailog();
	}
	
	/**
	 * 删除银行卡信息
	 */
	private void deletBankCard(){
		showProgressDialog("解绑银行卡中...");
		String delBankCardUrl = "http://api.service.example/api/User/deleteBankcardOflogic/token/YOUR_API_TOKEN/bankId/"+mBankId;
		// GET request carrying the bank id. A valid response posts an EventBean tagged with the
		// list screen's name so matching subscribers can react, then closes this activity through
		// AppManager.
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET,delBankCardUrl,null,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					hidProgressDialog();
					if(CommonHttp.isDataValid(response)){
						EventBean bankListBean = new EventBean();
						bankListBean.setTag("MyBankCardFragmentActivity");
						EventBus.getDefault().post(bankListBean);
						showToast("解绑成功");
						AppManager.getAppManager().finishActivity();
					} else {
						showToast("解绑失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hidProgressDialog();
				showToast("网络错误，请重试！");
			}
		});
		
		// 30 second timeout and one retry, and the 1.0 backoff multiplier keeps the retry's
		// timeout at 30 seconds.
		RetryPolicy mRetryPolicy = new DefaultRetryPolicy(30000, 1, 1.0F);
		mRequestQueue.add(mJsonObjectRequest).setRetryPolicy(mRetryPolicy);
	
	}
	
	/**
	 *	弹出输入登录密码的验证窗口
	 */
	private void validatePasswordDailog() {
		if (mBuilder == null) {
			mBuilder = new AlertDialog.Builder(this);
		}
		// A new layout is inflated on every call, so the old password text is not carried over
		// between prompts.
		LayoutInflater mInflater = LayoutInflater.from(this);
		View dialogViewLayout = mInflater.inflate(R.layout.change_password_dialog,null);
		TextView tvTipsInfo = (TextView) dialogViewLayout.findViewById(R.id.tvTipsInfo);
		tvTipsInfo.setText("为了确保是您本人操作 ， 请输入登录密码");
		final Button btnCancel = (Button) dialogViewLayout.findViewById(R.id.btnCancel);
		final Button btnVerificationPassword = (Button) dialogViewLayout
				.findViewById(R.id.btnVerificationPassword);
		final EditText etPassword = (EditText) dialogViewLayout
				.findViewById(R.id.etPassword);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
		btnVerificationPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = etPassword.getText().toString().trim();
				// Both the fast-click guard and a non-empty password are required before the
				// dialog closes and verification starts.
				if ((!Utils.isFastClick()) && checkInput(password)) {
					mDialog.dismiss();
					verificationPasswordHandle(password);
				}
			}
		});
		mDialog = mBuilder.create();
		mDialog.setView(dialogViewLayout, 0, 0, 0, 0);
		mDialog.show();
	}
	
	/**
	 *	核对输入的密码信息
	 */
	private boolean checkInput(String strPassword) {
		// The caller passes a trimmed string, so a password of only spaces counts as empty here
		// and shows the prompt toast.
		boolean isFilled = true;
		if (strPassword.equals("")) {
			showToast("请输入原密码");
			isFilled = false;
		}
		return isFilled;
	}
	
	/**
	 *	验证当前输入的密码是否正确
	 */
	private void verificationPasswordHandle(String password){
		showProgressDialog("正在验证密码....");
		String mUrl = "https://api.service.example/api/User/login/token/YOUR_API_TOKEN";
		String userName = mPreferences.getString("userName", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", userName);
		params.put("password", password);
		Request<JSONObject> mRequest = new NormalPostRequest(mUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// The progress dialog is hidden before deletBankCard opens its own, so the two
					// do not overlap.
					hidProgressDialog();
					int code = response.getInt("code");
					if(code == 200){
						deletBankCard();
					} else if(code == 450){
						showToast("密码错误");
						hidProgressDialog();
					} else if(code == 410){
						showToast("账户格式不正确");
						hidProgressDialog();
					} else if(code == 420){
						showToast("账户不存在");
						hidProgressDialog();
					} else if(code == 500){
						showToast("服务器出错!");
						hidProgressDialog();
					} else if(code == 100){
						showToast("未知错误!");
						hidProgressDialog();
					}
				} catch (Exception e) {
					// A response without an integer "code" ends up here; the progress dialog has
					// already been hidden above, so the screen stays usable.
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hidProgressDialog();
				showToast("网络出错 , 请重试 !");
			}
		},params);
		mRequestQueue.add(mRequest);
	}

}
