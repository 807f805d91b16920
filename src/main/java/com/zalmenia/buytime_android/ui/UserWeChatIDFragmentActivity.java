/*
 * Edits the user's WeChat ID. The screen is filled in from the userId and wechatId extras, and
 * submitting posts the trimmed value through the app-wide Volley queue. onCreate fetches the queue
 * and the submit button before initView and initDatas, which use them. On a valid reply it posts
 * three EventBeans, one carrying the new ID, updates the cached wechatId in the "user" preferences
 * and closes; code 403 is reported as a bad format. onDestroy asks the queue to cancel requests
 * whose tag is this activity.
 */
package com.zalmenia.buytime_android.ui;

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
 * 个人资料-修改微信号
 */
public class UserWeChatIDFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Public so that other classes can match on it; nothing in this class reads it.
     */
    public static final String EVENT_BUS_TAG = "UserInfoNick";
    private static final String TAG = "UserInfoAddressActivity";
    private EditText etWeChatID;
    private SharedPreferences mPreferences;
    /**
     * Taken from the launching extras; it stays null when no bundle was supplied, and it is sent
     * as it is.
     */
    private String mUserId;
    private RequestQueue mRequestQueue;
    private AppContext mAppContext;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_wechat_id_layout);

        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();

        appCommonedBack();
        btnSubmit = setTitleAndRightComplete("修改微信号");

        // Opens the same "user" preferences file whose wechatId entry is overwritten after a
        // successful update.
        mPreferences = getSharedPreferences("user", MODE_PRIVATE);
        initView();
        initDatas();
    }

    private void initView() {
        etWeChatID = (EditText) findViewById(R.id.etWeChatID);

        btnSubmit.setOnClickListener(this);
    }

    private void initDatas() {
        Intent _Intent = getIntent();
        if (_Intent != null) {
            Bundle _Bundle = _Intent.getExtras();
            if (_Bundle != null) {
                mUserId = _Bundle.getString("userId");
                // Fills the field with the current ID, so the user edits it instead of typing it
                // again.
                etWeChatID.setText(_Bundle.getString("wechatId"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        mRequestQueue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Declared final so the response listener can reuse the same value for the event content
        // and the cache.
        final String weCahtID = etWeChatID.getText().toString().trim();

        // Only an empty ID is rejected here; the format check is left to the server, which answers
        // with code 403.
        if (weCahtID.equals("")) {
            showToast("请输入修改的微信号");
        } else {
            showProgressDialog("处理中....");
            //参数
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", mUserId);
            map.put("we_chart_id", weCahtID);

            Request<JSONObject> changeNickNameRequest = new NormalPostRequest(
                    "https://app-backend.example/api/User/editorUserInfo/token/YOUR_API_TOKEN",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                hidProgressDialog();
                                Log.i(TAG, "个人资料=======" + jsonObject.toString());
                                // Read before the validity check so the 403 branch can use it; a
                                // reply without "code" throws and is reported as a parse error.
                                int responseCode = jsonObject.getInt("code");
                                //服务器处理正确
                                if (CommonHttp.isDataValid(jsonObject)) {
                                    //修改个人中心信息成功后调用
                                    EventBean _EventBean = new EventBean();
                                    // Three separate beans are posted, tagged PersonInfoUpDate,
                                    // PersonCenterPage and WECHAT_ID_UPDATE; only the last carries
                                    // the new ID as content.
                                    _EventBean.setTag("PersonInfoUpDate");
                                    EventBus.getDefault().post(_EventBean);

                                    EventBean _PageEventBean = new EventBean();
                                    _PageEventBean.setTag("PersonCenterPage");
                                    EventBus.getDefault().post(_PageEventBean);


                                    EventBean _HomeBean = new EventBean();
                                    _HomeBean.setTag("WECHAT_ID_UPDATE");
                                    _HomeBean.setContent(weCahtID);
                                    EventBus.getDefault().post(_HomeBean);
                                    //更新缓存
                                    mPreferences.edit()
                                            .putString("wechatId", weCahtID)
                                            .commit();
                                    // The success toast is shown after the events and the cache
                                    // write, just before the screen closes.
                                    showToast("更新微信号成功!");

                                    AppManager.getAppManager().finishActivity();

                                } else if (responseCode == 403) {
                                    // Invalid replies with any code other than 403 show no message
                                    // and leave the screen open with the dialog hidden.
                                    showToast("微信格式不正确!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast("数据额解析出错!");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network failure the dialog is hidden and the entered ID stays in the
                    // field for a retry.
                    Log.i(TAG, "错误=====" + volleyError.toString());
                    hidProgressDialog();
                    showToast("网络错误，请重试！");

                }
            }, map);
            // 将请求加入全局队列中
            mRequestQueue.add(changeNickNameRequest);
        }


    }

}
