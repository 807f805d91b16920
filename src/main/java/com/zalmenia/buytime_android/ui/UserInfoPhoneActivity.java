/*
 * Edits the user's phone number, starting from the "userPhone" extra, and POSTs the trimmed number
 * with the user id as "mobile" to the profile-edit endpoint. A valid reply posts two EventBean
 * notices and closes the screen. Network and parse errors show toasts.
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

public class UserInfoPhoneActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final String TAG = "UserInfoAddressActivity";
	public static final String EVENT_BUS_TAG = "UserInfoNick";

	private EditText etPhone;
	private Button btnSubmit;

	private SharedPreferences mPreferences;

	private RequestQueue mRequestQueue;

	private String mUserId;
	private String mPhone;

	private AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_phone_layout);
		mAppContext = (AppContext) this.getApplicationContext();
		mRequestQueue = mAppContext.getRequestQueue();

		appCommonedBack();
		setTitleAndRightShare(getString(R.string.phone_info_update), false);
		mPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		initView();
		initDatas();
	}

	private void initView() {
		etPhone = (EditText) findViewById(R.id.etPhoneUpdate);
		// Here the submit button comes from the layout, while the email and name screens take it
		// from the title bar.
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	private void initDatas() {
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// Without extras mUserId stays null and the field starts empty.
				mUserId = extras.getString("userId");
				mPhone = extras.getString("userPhone");
				etPhone.setText(mPhone);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels queued requests tagged with this activity.
		mRequestQueue.cancelAll(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Input made only of spaces is trimmed to empty and rejected with a toast before any
		// request is sent.
		final String phone = etPhone.getText().toString().trim();
		if (phone.equals("")) {
			showToast("请输入修改的电话号码");
		} else {
			showProgressDialog("处理中...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", mUserId);
			params.put("mobile", phone);
			Request<JSONObject> request = new NormalPostRequest(
					"https://api.app-server.example/api/User/editorUserInfo/token/YOUR_API_TOKEN",
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								hidProgressDialog();
								Log.i(TAG, "个人资料=======" + response.toString());
								// A failing reply only hides the dialog and leaves the screen open
								// with the entered number.
								if (CommonHttp.isDataValid(response)) {
									EventBean bean = new EventBean();
									bean.setTag("PersonInfoUpDate");
									EventBus.getDefault().post(bean);
									
									EventBean centerBean = new EventBean();
									centerBean.setTag("PersonCenterPage");
									EventBus.getDefault().post(centerBean);

									showToast("更新电话号码成功!");
									// The "user" preferences are not changed on this path; other
									// screens learn of the update only through the two events
									// above.
									AppManager.getAppManager().finishActivity();
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast("数据额解析出错!");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hidProgressDialog();
							showToast("网络错误，请重试！");
							Log.i(TAG, "错误=====" + error.toString());
						}
					}, params);
			mRequestQueue.add(request);
		}

	}
}
