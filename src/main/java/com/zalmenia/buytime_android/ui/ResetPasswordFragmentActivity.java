/*
 * Resets a forgotten password by proving ownership of a phone number. A tap on the verify button
 * asks the backend whether the number is registered; a matching response code makes the SMS SDK
 * send a code, and a 60-second countdown locks the button and phone field. A tap on the next
 * button submits the typed code. The registered SDK callback then opens
 * SettingPasswordFragmentActivity in reset mode with the phone number. mUserPhone is shared
 * between the click handlers and that callback.
 */
package com.zalmenia.buytime_android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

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
import com.zalmenia.buytime_android.net.CommonHttp;

import org.json.JSONObject;

public class ResetPasswordFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Last trimmed phone number read from the input. The SDK callback passes it on as "userName",
     * so it must be set before the code is submitted.
     */
    private String mUserPhone;
    private Button btnVerificationPhone;
    private Button btnNextVerification;
    private EditText etUserPhone;
    private EditText etVerificationCode;
    private AppContext mAppContext;
    private RequestQueue mRequestQueue;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_layout);
        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        
        appCommonedBack();
        setTitleAndRightShare("重置密码", false);
        // Registers the SDK callback once at startup; isVerificationCode registers it again before
        // each submit.
        setSendSmssListener();
        initView();
    }
    
    /**
     * 
     * <b>Description:</b><br> 绑定控件
     */
    private void initView() {
        etUserPhone = (EditText) findViewById(R.id.etUserPhone);
        etVerificationCode = (EditText) findViewById(R.id.etVerificationCode);
        btnVerificationPhone = (Button) findViewById(R.id.btnVerificationPhone);
        btnNextVerification = (Button) findViewById(R.id.btnNextVerification);
        btnVerificationPhone.setOnClickListener(this);
        btnNextVerification.setOnClickListener(this);
    }
    
    @Override
    protected void onDestroy() {
        SMSSDK.unregisterAllEventHandler();
        // Cancels only requests tagged with the application context.
        mRequestQueue.cancelAll(mAppContext);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnVerificationPhone:
            verificationUserPhone();
            break;
        case R.id.btnNextVerification:
            isVerificationCode();
            break;
        }
    }
    
    /**
     * 
     * <b>Description:</b><br> 验证输入的手机号是否正确
     */
    private void verificationUserPhone(){
        // An empty number shows a toast; any non-empty value goes straight to the registration
        // check with no format check.
        mUserPhone = etUserPhone.getText().toString().trim();
        if (!mUserPhone.equals("")) {
            verificationIsRegister(mUserPhone);
        }else {
            showToast("请输入电话号码!");
        }
    }

    /**
     * 
     * <b>Description:</b><br> 验证输入的验证码是属于正在重置密码的手机号码
     */
    private void isVerificationCode() {
        // The progress dialog appears before the phone is checked, so the empty-phone branch must
        // hide it again.
        showProgressDialog("检测验证码是否正确...");
        mUserPhone = etUserPhone.getText().toString().trim();
        String verificationCode = etVerificationCode.getText().toString().trim();
        if (!mUserPhone.equals("")) {
            // 登录页关闭时 RegisterFragment 会清除所有短信回调（包括本页的），提交前重新注册
            SMSSDK.unregisterAllEventHandler();
            setSendSmssListener();
            SMSSDK.submitVerificationCode("86", mUserPhone, verificationCode);
        }else {
            hidProgressDialog();
            showToast("请输入电话号码!");
        }
    }
    
    /**
     * 
     * <b>Description:</b><br> 接收验证码回调
     */
    private void setSendSmssListener() {
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // A completed event other than code submission, such as code sending, changes
                // nothing on screen. Any failed event hides the dialog and shows a toast chosen by
                // event type.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        hidProgressDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("userName", mUserPhone);
                        bundle.putString("flag", SettingPasswordFragmentActivity.FLAG_RESET);
                        openNewActivity(SettingPasswordFragmentActivity.class, bundle);
                        // Called after the reset screen has been opened with the phone number and
                        // FLAG_RESET.
                        AppManager.getAppManager().finishActivity();
                    }
                } else {
                    hidProgressDialog();
                    ((Throwable) data).printStackTrace();
                    showToast(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE ? "验证码错误!" : "短信服务出错 , 请重试!");
                }
            }
        };
        SMSSDK.registerEventHandler(eh); // 注册短信回调
    }
    
    /**
     * 
     * <b>Description:</b><br> 
     * 验证手机账号是否注册
     */
    private void verificationIsRegister(final String phone){
        String url = "http://app-backend.example/api/User/isRegistedOfPhone/token/YOUR_API_TOKEN/mobile/"
                + phone;
        showProgressDialog("正在验证...");
        JsonObjectRequest verifyIsRegisterRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hidProgressDialog();
                    // Reading "code" comes first; if the key is missing, getInt throws and the
                    // catch only prints the trace. The progress dialog has already been hidden.
                    int responseCode = response.getInt("code");
                    // Validity is checked before any code, so a valid response shows the no-user
                    // toast even when its code is 250. Only code 250 leads to sending an SMS.
                    // Codes 400 and 500 show toasts, and any other code gives no feedback.
                    if (CommonHttp.isDataValid(response)) {
                        showToast("不存在此用户");
                    } else if(responseCode == 250) {
                        sendSMSVerifyRequest(phone);
                    } else if (responseCode == 400) {
                        showToast("手机号码为空");
                    } else if (responseCode == 500) {
                        showToast("服务器错误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidProgressDialog();
                showToast("网络错误,请重试！");
            }
        });
        // Volley waits 30000 ms and retries once. With a backoff multiplier of 1.0, the retry also
        // gets 30000 ms, so the error callback can take about a minute.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 1, 1.0f); 
        mRequestQueue.add(verifyIsRegisterRequest).setRetryPolicy(retryPolicy);
    }
    
    /**
     * 
     * <b>Description:</b><br> 发送验证请求
     */
    private void sendSMSVerifyRequest(String userPhone){
        SMSSDK.getSupportedCountries();
        SMSSDK.getVerificationCode("86", userPhone);// 发送短信
        // The button and phone field stay disabled until the countdown thread sends message 2, so
        // the number cannot change while a code is pending.
        btnVerificationPhone.setEnabled(false);
        etUserPhone.setEnabled(false);
        btnVerificationPhone.setBackgroundColor(Color.parseColor("#E0E0E0"));
        new Thread(new Runnable() {
            // Counts from 60 down: the first message after one second shows 60, the sixtieth shows
            // 1, then message 2 restores the button.
            int i = 60;
            public void run() {
                while (i > 0) {
                    try {
                        Thread.sleep(1000);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = i;
                        // UI updates go through mHandler because this loop runs on a background
                        // thread.
                        mHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i--;
                }
                mHandler.sendEmptyMessage(2);
            }
        }).start();
    }
    
    /**
     * Created with no Looper argument during activity construction, so it is bound to the main
     * thread's Looper. Message 1 shows arg1 seconds on the button, and message 2 restores the
     * colour, the text and the enabled state.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                btnVerificationPhone.setText(new StringBuilder().append(msg.arg1).append("秒").toString());
            } else if (msg.what == 2) {
                btnVerificationPhone.setBackgroundColor(Color.parseColor("#9FD566"));
                etUserPhone.setEnabled(true);
                btnVerificationPhone.setText("发送短信");
                btnVerificationPhone.setEnabled(true);
            }
        }
    };

}
