/*
 * Lets the user enter a new password twice and submits it to one of two server endpoints, chosen
 * by the "flag" extra. The caller's Intent supplies "userName" and "flag". initDatas copies them
 * into mUserName and mFlag, and onClick reads them. FLAG_CHANGE updates the password by the stored
 * userId. FLAG_RESET and FLAG_WEIXIN reset it by sending mUserName as the mobile number.
 * Successful reset opens the login screen, and both paths finish through AppManager.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.utils.Utils;
import com.zalmenia.buytime_android.widget.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingPasswordFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static final String TAG = "SettingPasswordFragmentActivity";
	
	private TextView tvUserName;
	private EditText etChangePassword;
	private EditText etVerificationPassword;
	
	private Button mBtnSubmit;
	
	private RequestQueue mRequestQueue;
	private AppContext mAppContext;
	
	private String mUserName;

	private SharedPreferences mPreferences;
	
	/**
	 * Holds one of the three FLAG_ constants. It decides which endpoint onClick uses, and a value
	 * matching none of them submits nothing.
	 */
	private String mFlag; //标志位
	public final static String FLAG_CHANGE = "CHANGE"; //修改密码页面
	public final static String FLAG_RESET = "RESET"; //重设密码页面
	public final static String FLAG_WEIXIN = "WEIXIN_CHANGE_PASSWORD"; //微信用户 强制修改密码

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_password_layout);
		appCommonedBack();
		mBtnSubmit = setTitleAndRightComplete("设置密码");

		mAppContext = (AppContext) getApplicationContext();
		mRequestQueue = mAppContext.getRequestQueue();
		mPreferences = mAppContext.getSharedPreferences("user");
		
		initView();
		initDatas();
	}
	
	private void initView() {
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		etChangePassword = (EditText) findViewById(R.id.etChangePassword);
		etVerificationPassword = (EditText) findViewById(R.id.etVerificationPassword);
		
		mBtnSubmit.setOnClickListener(this);
	}
	
	/**
	 * If there is no intent or no extras, this returns early and leaves mUserName and mFlag null.
	 */
	private void initDatas() {
		Intent intent = getIntent();
		if (intent == null) 
			return;
		Bundle bundle = intent.getExtras();
		if (bundle == null) 
			return;
		mUserName = bundle.getString("userName");
		mFlag = bundle.getString("flag");
		tvUserName.setText(mUserName);
	}
	
	@Override
	protected void onDestroy() {
		mRequestQueue.cancelAll(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Only the title-bar submit button is registered, so every click here is a submit. Taps
		// for which Utils.isFastClick() returns true are ignored.
		if (!Utils.isFastClick()) {
			String passwordStr = etChangePassword.getText().toString().trim();
			String verifiPasswordStr = etVerificationPassword.getText().toString().trim();
			if (checkInput(passwordStr, verifiPasswordStr)) {
				// Both reset paths pass the displayed user name as the "mobile" parameter of
				// resetPassword.
				if (mFlag.equals(FLAG_RESET)) {
					resetPassword(mUserName , passwordStr);
				} else if (mFlag.equals(FLAG_CHANGE)) {
					changePasswordHandle(passwordStr);
				} else if (mFlag.equals(FLAG_WEIXIN)) {
					showDialogTips(); //如果是微信用户修改密码 , 则提示此操作.
					resetPassword(mUserName , passwordStr);
				}
			}
		}
	}
	
	/**
	 * Checks run in order, and only the first failing check shows a toast. For example, "abc"/""
	 * gives the confirm-password toast, and "abc"/"abd" gives the mismatch toast. Only two equal
	 * non-empty strings return true.
	 */
	private boolean checkInput(String password, String verifiPassword) {
		boolean valid = false;
		if (password.equals("")) {
			showToast("请输入要修改的密码");
		} else if (verifiPassword.equals("")) {
			showToast("请输入确认密码");
		} else if (!password.equals(verifiPassword)) {
			showToast("两次密码不相同 , 你确认后再提交!");
		} else if (!password.equals("") && !verifiPassword.equals("") && password.equals(verifiPassword)) {
			valid = true;
		}
		return valid;
	}
	
	private void changePasswordHandle(String password) {
		showProgressDialog("正在修改...");
		String url = "https://service.example/api/User/updatePassword/token/API_TOKEN_PLACEHOLDER";
		// The user id comes from the saved session. If none is stored, "" is sent.
		String userId = mPreferences.getString("userId", "");
		Map<String , String> map = new HashMap<String , String>();
		map.put("userId", userId);
		map.put("newPassword", password);
		Request<JSONObject> changePasswordRequest = new NormalPostRequest(url, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							hidProgressDialog();
							// Success depends only on CommonHttp.isDataValid. When it rejects the
							// response, the progress dialog is gone and the screen stays open.
							if (CommonHttp.isDataValid(response)) {
								showToast("修改密码成功!");
								AppManager.getAppManager().finishActivity();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hidProgressDialog();
						showToast("网络错误 , 请重试 !");
					}
				}, map);
		mRequestQueue.add(changePasswordRequest);
	}
	
	private void resetPassword(String phoneNumber , String password) {
		showProgressDialog("正在处理...");
		// Unlike the change path, this request identifies the account by mobile number and sends
		// no user id.
		String url = "https://service.example/api/User/resetPassword/token/API_TOKEN_PLACEHOLDER";
		Map<String , String> map = new HashMap<String , String>();
		map.put("mobile", phoneNumber);
		map.put("newPassword", password);
		Request<JSONObject> changePasswordRequest = new NormalPostRequest(url, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							hidProgressDialog();
							if (CommonHttp.isDataValid(response)) {
								showToast("修改密码成功!");
								// The login screen is started before this one finishes, so the
								// user lands on login to sign in with the new password.
								openNewActivity(LoginAndRegisterFragmentActivity.class);
								AppManager.getAppManager().finishActivity();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hidProgressDialog();
						showToast("网络错误 , 请重试 !");
					}
				}, map);
		mRequestQueue.add(changePasswordRequest);
	}
	
	/**
	 * show() does not block. In the FLAG_WEIXIN path the reset request is therefore sent while
	 * this tip is still on screen, and confirming it only dismisses the dialog.
	 */
	private void showDialogTips() {
		SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
		sweetAlertDialog.setTitleText("提示!");
		sweetAlertDialog.setContentText("您是微信用户，建议您修改密码，以确保您的权益。");
		sweetAlertDialog.setCancelable(true);
		sweetAlertDialog.setConfirmText("确定");
		sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
			}
		});
		sweetAlertDialog.show();
	}
}
