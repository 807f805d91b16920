/*
 * Presents the settings screen and routes each tapped row to another activity, a logout
 * confirmation or a change-password dialog. Logout is offered only while the "user" preferences
 * hold both a user id and a token. Confirming it clears the stored session keys, posts an EventBus
 * event, disconnects from RongIM and finishes through AppManager. The password dialog checks the
 * typed old password by sending it with the stored user name to the login endpoint. On code 200 it
 * opens SettingPasswordFragmentActivity in FLAG_CHANGE mode.
 */
package com.zalmenia.buytime_android.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.utils.Utils;
import com.zalmenia.buytime_android.widget.ShowDialogTipsWidget;
import com.zalmenia.buytime_android.widget.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private static final String TAG = "SettingFragmentActivity";
	
	private TextView tvExitLogin;
	private TextView tvAboutUs;
	private TextView tvAppHelper;
	private TextView tvFeedBack;
	private TextView tvChangePassword;
	private TextView tvTextTemplate;
	
	/**
	 * The builder is created on first use and reused for every dialog. mDialog always points to
	 * the most recent dialog, so the cancel button and the success callback both dismiss that one.
	 */
	private AlertDialog.Builder mBuilder;
	private AlertDialog mDialog;

	private RequestQueue mRequestQueue;
	private AppContext mAppContext;

	/**
	 * The "user" preferences file holds the login session. It is read for the logout check and for
	 * the account name sent during verification.
	 */
	private SharedPreferences mPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		appCommonedBack();
		setTitleAndRightShare("设置", false);

		// The cast succeeds only if the application class is AppContext, which also supplies the
		// shared Volley queue and the preferences.
		mAppContext = (AppContext) getApplicationContext();
		mPreferences = mAppContext.getSharedPreferences("user");

		mRequestQueue = mAppContext.getRequestQueue();
		initView();
	}

	private void initView() {
		tvExitLogin = (TextView) findViewById(R.id.tvExitLogin);
		tvAboutUs = (TextView) findViewById(R.id.tvAboutUs);
		tvAppHelper = (TextView) findViewById(R.id.tvAppHelper);
		tvFeedBack = (TextView) findViewById(R.id.tvFeedBack);
		tvChangePassword = (TextView) findViewById(R.id.tvChangePassword);
		tvTextTemplate = (TextView) findViewById(R.id.tvTextTemplate);
		
		tvAppHelper.setOnClickListener(this);
		tvFeedBack.setOnClickListener(this);
		tvAboutUs.setOnClickListener(this);
		tvExitLogin.setOnClickListener(this);
		tvChangePassword.setOnClickListener(this);
		tvTextTemplate.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any requests in the shared queue tagged with this activity before teardown.
		mRequestQueue.cancelAll(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvAppHelper:
				openNewActivity(AppHelpFragmentActivity.class);
				break;	
			case R.id.tvFeedBack:
				openNewActivity(FeedBackFragmentActivity.class);
				break;
			case R.id.tvChangePassword:
				validatePasswordDailog();
				break;
			case R.id.tvTextTemplate:
				openNewActivity(ReplyTextTemplateFragmentActivity.class);
				break;
			case R.id.tvAboutUs:
				openNewActivity(AppAboutFragmentActivity.class);
				break;
			case R.id.tvExitLogin:
				// Both keys must be present. If either is missing, the tap does nothing and no
				// dialog appears.
				if (mPreferences.contains("userId") && mPreferences.contains("userToken"))
					exitAlertDialog();
				break;
			default:
				break;
		}
	}
	
	private void exitAlertDialog() {
		ShowDialogTipsWidget.showTipsOk(SettingFragmentActivity.this, "您确定退出APP", new ShowDialogTipsWidget.ShowTipsOKDialogListener() {
			@Override
			public void onOkClick(SweetAlertDialog sweetAlertDialog) {
				// Removes eight session keys. commit() writes them synchronously, so anything
				// reacting to the event posted next already reads the logged-out values.
				SharedPreferences.Editor editor = mPreferences.edit();
	            editor.remove("userName");
	            editor.remove("userPassWord");
	            editor.remove("realName");
	            editor.remove("userToken");
	            editor.remove("iconURL");
	            editor.remove("userId");
	            editor.remove("email");
	            editor.remove("wechatId");
	            editor.commit();
	            //让主页发出Event 对应的tag
	            EventBean eventBean = new EventBean();
	            // Subscribers pick out this event by its tag string, so the text must match what
	            // the main screen checks for.
	            eventBean.setTag("MainActivityUpdateAll");
	            EventBus.getDefault().post(eventBean);
	            //退出融云服务器
	            exitRongIm();
	            AppManager.getAppManager().finishActivity();
			}
		});
	}

	/**
	 * 断开融云服务器
	 */
	private void exitRongIm() {
		//与融云服务器断开连接
		RongIM.getInstance().disconnect();
	}
	
	private void validatePasswordDailog() {
		if (mBuilder == null) {
			mBuilder = new AlertDialog.Builder(this);
		}
		// A fresh view is inflated on each call, so the password field starts empty every time the
		// dialog opens.
		View rootView = LayoutInflater.from(this).inflate(R.layout.change_password_dialog, null);

		Button btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
		Button btnVerificationPassword = (Button) rootView.findViewById(R.id.btnVerificationPassword);
		final EditText etPassword = (EditText) rootView.findViewById(R.id.etPassword);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null)
					mDialog.dismiss();
			}
		});
		
		btnVerificationPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String passwordStr = etPassword.getText().toString().trim();
				// When Utils.isFastClick() returns true, the tap is dropped before any validation
				// or request.
				if (Utils.isFastClick())
					return;
				if (checkInput(passwordStr))
					verificationPasswordHandle(passwordStr);
			}
		});

		mDialog = mBuilder.create();
		mDialog.show();
		// Clearing these flags lets the EditText inside the dialog take focus.
		// SOFT_INPUT_STATE_VISIBLE then asks for the keyboard to open with the dialog.
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mDialog.setContentView(rootView);
	}
	
	/**
	 * The password is trimmed before it arrives, so input of only spaces becomes "" and gets the
	 * "enter old password" toast.
	 */
	private boolean checkInput(String password) {
		boolean valid = true;
		if (password.equals("")) {
			showToast("请输入原密码");
			valid = false;
		}
		return valid;
	}
	
	private void verificationPasswordHandle(String password) {
		showProgressDialog("正在验证密码....");
		// Verification works by calling the login endpoint with the stored userName as account. If
		// no name is stored, the account sent is "".
		String url = "https://service.example/api/User/login/token/API_TOKEN_PLACEHOLDER";
		final String userName = mPreferences.getString("userName", "");
		Map<String , String> map = new HashMap<String , String>();
		map.put("account", userName);
		map.put("password", password);
		Request<JSONObject> verificationRequest = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							hidProgressDialog();
							// The progress dialog is already hidden above, so a code not listed
							// here (for example 300) leaves the dialog open with no toast. A
							// missing "code" field throws and is only printed.
							int responseCode = response.getInt("code");
							// On success the next screen gets the user name and FLAG_CHANGE. That
							// flag makes it call the update-by-userId endpoint, not the reset one.
							if (responseCode == 200) {
								Bundle bundle = new Bundle();
								bundle.putString("userName", userName);
								bundle.putString("flag", SettingPasswordFragmentActivity.FLAG_CHANGE);
								openNewActivity(SettingPasswordFragmentActivity.class, bundle);
								if (mDialog != null)
									mDialog.dismiss();
							} else if (responseCode == 450) {
								showToast("密码错误");
								hidProgressDialog();
							} else if (responseCode == 410) {
								showToast("账户格式不正确");
								hidProgressDialog();
							} else if (responseCode == 420) {
								showToast("账户不存在");
								hidProgressDialog();
							} else if (responseCode == 500) {
								showToast("服务器出错!");
								hidProgressDialog();
							} else if (responseCode == 100){
								showToast("未知错误!");
								hidProgressDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A Volley failure, such as a timeout or a non-2xx status, ends here
						// instead of in onResponse.
						hidProgressDialog();
						showToast("网络出错 , 请重试 !");
					}
				}, map);
		mRequestQueue.add(verificationRequest);
	}
}
