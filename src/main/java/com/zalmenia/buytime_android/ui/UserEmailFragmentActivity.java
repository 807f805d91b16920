/*
 * Lets the user change their email address, starting from the value in the launching intent, and
 * sends it with the user id as a POST to the profile-edit endpoint. On a valid reply it posts
 * three EventBean notices, one of which carries the new address. It then stores the address in the
 * "user" preferences and closes the screen. Failures are reported with toasts.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class UserEmailFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final String TAG = "UserInfoAddressActivity";
	public static final String EVENT_BUS_TAG = "UserInfoNick";

	private EditText etEmail;
	private Button btnSubmit;

	private SharedPreferences mPreferences;

	private RequestQueue mRequestQueue;

	private String mUserId;

	private AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_email_layout);
		mAppContext = (AppContext) this.getApplicationContext();
		mRequestQueue = mAppContext.getRequestQueue();

		appCommonedBack();
		// The title bar returns its right-hand button, and this must run before initView, which
		// attaches the click listener to it.
		btnSubmit = setTitleAndRightComplete("修改邮箱");

		mPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		initView();
		initDatas();
	}

	private void initView() {
		etEmail = (EditText) findViewById(R.id.etEmail);
		btnSubmit.setOnClickListener(this);
	}

	private void initDatas() {
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// Both values come only from the "userId" and "email" extras; without extras
				// mUserId stays null and the field starts empty.
				mUserId = extras.getString("userId");
				etEmail.setText(extras.getString("email"));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels queued requests whose tag is this activity.
		mRequestQueue.cancelAll(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Because of trim, input made only of spaces counts as empty and is not sent.
		final String email = etEmail.getText().toString().trim();
		if (email.equals("")) {
			showToast("请输入修改的邮箱");
		} else {
			showProgressDialog("处理中...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", mUserId);
			params.put("email", email);
			Request<JSONObject> request = new NormalPostRequest(
					"https://api.app-server.example/api/User/editorUserInfo/token/YOUR_API_TOKEN",
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								Log.i(TAG, "个人资料=======" + response.toString());
								hidProgressDialog();
								// "code" is read before the validity check, so a reply without it
								// throws and ends in the parse-error toast below instead of
								// reaching either branch.
								int code = response.getInt("code");
								if (CommonHttp.isDataValid(response)) {
									EventBean bean = new EventBean();
									bean.setTag("PersonInfoUpDate");
									EventBus.getDefault().post(bean);
									
									EventBean centerBean = new EventBean();
									centerBean.setTag("PersonCenterPage");
									EventBus.getDefault().post(centerBean);
									
									// EMAIL_UPDATE carries the trimmed address as its content, so
									// subscribers get the new value directly from the event.
									EventBean homeBean = new EventBean();
									homeBean.setTag("EMAIL_UPDATE");
									homeBean.setContent(email);
									EventBus.getDefault().post(homeBean);

									// commit writes synchronously, so the stored value is in place
									// before the screen is closed.
									mPreferences.edit().putString("email", email).commit();

									showToast("更新邮箱成功!");
									AppManager.getAppManager().finishActivity();
								} else {
									// Only codes 400 and 401 get a message; any other failing code
									// hides the dialog and leaves the screen open without
									// feedback.
									if (code == 400) {
										showToast("更新邮箱成功!");
									} else if (code == 401) {
										showToast("email格式错误");
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast("数据额解析出错!");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i(TAG, "错误=====" + error.toString());
							hidProgressDialog();
							showToast("网络错误，请重试!");
						}
					}, params);
			mRequestQueue.add(request);
		}

	}
}
