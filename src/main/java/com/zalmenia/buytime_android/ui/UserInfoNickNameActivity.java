/*
 * Edits the user's display name, starting from the name in the launching intent. On submit it
 * POSTs the trimmed name with the user id as "real_name". A valid reply sends out four EventBean
 * notices, saves the name as "realName" in the "user" preferences and closes the screen. The
 * submit button stays disabled while a request is in flight, and the empty-input path and both
 * callbacks turn it back on.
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

/**
 * 个人平中心 修改用户昵称
 */
public class UserInfoNickNameActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "UserInfoNickNameActivity";
    public static final String EVENT_BUS_TAG = "UserInfoNick";

    private EditText etNickName;
    private Button btnSubmit;

    private SharedPreferences mPreferences;

    private RequestQueue mRequestQueue;

    private String mUserId;
    private String mNickName;

    private AppContext mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_nickname_layout);
        mAppContext = (AppContext) this.getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();

        appCommonedBack();
        // The title bar returns its right-hand button, and this must run before initView, which
        // attaches the click listener to it.
        btnSubmit = setTitleAndRightComplete(getString(R.string.nickname_info_update));
        mPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        initView();
        initDatas();
    }

    private void initView() {
        etNickName = (EditText) findViewById(R.id.etNickNameUpdate);
        btnSubmit.setOnClickListener(this);
    }

    private void initDatas() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mUserId = extras.getString("userId");
                // mNickName only holds the starting value shown in the field; a submit reads the
                // field itself.
                mNickName = extras.getString("nickName");
                etNickName.setText(mNickName);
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
        // The button is disabled before validation so a double tap cannot queue two identical
        // requests; it is re-enabled at once when the input is empty.
        btnSubmit.setEnabled(false);
        final String nickName = etNickName.getText().toString().trim();
        if (nickName.equals("")) {
            showToast("请输入修改的用户名");
            btnSubmit.setEnabled(true);
        } else {
            showProgressDialog("处理中...");
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", mUserId);
            params.put("real_name", nickName);
            Request<JSONObject> request = new NormalPostRequest(
                    "https://api.app-server.example/api/User/editorUserInfo/token/YOUR_API_TOKEN",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                hidProgressDialog();
                                // The button is re-enabled early in the try, before any parsing,
                                // so a later parse failure still leaves it usable.
                                btnSubmit.setEnabled(true);
                                Log.i(TAG, "个人资料=======" + response.toString());
                                // A failing reply only hides the dialog and re-enables the button,
                                // so the user can edit the name and submit again.
                                if (CommonHttp.isDataValid(response)) {
									EventBean bean = new EventBean();
									bean.setTag("PersonInfoUpDate");
									EventBus.getDefault().post(bean);
                                    
                                    EventBean nBean = new EventBean();
                                    nBean.setTag("UPDATE_USER_ICON");
                                    EventBus.getDefault().post(nBean);
                                
                                    // With EventBus subscribers on the posting thread, handlers of
                                    // the two events above run before this save and handlers of
                                    // the two below run after it. Moving this line changes which
                                    // "realName" value those handlers read.
                                    mPreferences.edit().putString("realName", nickName).commit();
                                    
                                    EventBean beans = new EventBean();
                                    beans.setTag("PersonHomePage");
                                    EventBus.getDefault().post(beans);
                                    
                                    EventBean hBean = new EventBean();
                                    hBean.setTag("USER_NAME_UPDATE");
                                    // USER_NAME_UPDATE also carries the new name as its content.
                                    hBean.setContent(nickName);
                                    EventBus.getDefault().post(hBean);
                                    
                                    showToast("更新用户名成功!");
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
                            btnSubmit.setEnabled(true);
                            showToast("网络错误，请重试！");
                            Log.i(TAG, "错误=====" + error.toString());
                        }
                    }, params);
            mRequestQueue.add(request);
        }

    }
}
