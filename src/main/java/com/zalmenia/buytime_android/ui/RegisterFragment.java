/*
 * Registers a user by phone in three steps: a GET checks that the phone is unregistered, SMSSDK
 * sends a code to it, and once SMSSDK confirms the typed code, the phone and password are posted
 * to the register endpoint. The verify button starts the first step, and a valid reply leads to
 * sendSMSVerifyRequest, which also runs a 60-second countdown on that button. The register button
 * validates input and submits the code; the outcome arrives through the EventHandler registered in
 * onCreate, which calls registerUserHandle. Both HTTP requests use the AppContext Volley queue and
 * are tagged with the host activity for cancellation in onDestroy. One progress dialog is reused
 * for every wait.
 */
package com.zalmenia.buytime_android.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.LoginEventBean;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.NormalPostRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnClickListener {

    private EditText mPhoneEditText , mVerificationCodeEditText, mUserPasswordEditText;
    private Button btnVerificationPhone , btnRegisterUser;
    private ProgressDialog mProgressDialog;

    private AppContext mAppContext;
    private RequestQueue mRequestQueue;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment. The countdown thread sends what 1 with the seconds left in arg1.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) { //text倒数和发送验证码状态改变
                btnVerificationPhone.setText(msg.arg1 + "秒");
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = (AppContext) getActivity().getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        //注册短信验证监听
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                //回调未完成时打印错误
                if (result != SMSSDK.RESULT_COMPLETE) {
                    ((Throwable) data).printStackTrace();
                    // Only a failed code submission gets a toast; a failure of any other event is
                    // just printed.
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) showToast("验证码错误!");
                }
                //验证码通过后才注册
                if (result == SMSSDK.RESULT_COMPLETE && event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // data carries the verified phone under "phone". The password is read from its
                    // field at this moment, so an edit made after tapping register is what gets
                    // sent.
                    registerUserHandle(String.valueOf(((Map<?, ?>) data).get("phone")), mUserPasswordEditText.getText().toString().trim());
                }
            }
        };

        SMSSDK.registerEventHandler(eh);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_register_layout, container, false);

        initView(rootView);
        return rootView;
    }


    private void initView(View view) {
        mPhoneEditText = (EditText) view.findViewById(R.id.etUserPhone);

        mVerificationCodeEditText = (EditText) view.findViewById(R.id.etVerificationCode);
        mUserPasswordEditText = (EditText) view.findViewById(R.id.etUserPassword);
        btnVerificationPhone = (Button) view.findViewById(R.id.btnVerificationPhone);
        btnRegisterUser = (Button) view.findViewById(R.id.btnRegisterUser);

        btnVerificationPhone.setOnClickListener(this);
        btnRegisterUser.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        String userPhone = mPhoneEditText.getText().toString().trim();
        String verificationCode = mVerificationCodeEditText.getText().toString().trim();
        String userPassword = mUserPasswordEditText.getText().toString().trim();

        // All three fields are read for either button. The verify branch uses only the phone and
        // does no blank check, so an empty number reaches the server, whose code 400 is shown as
        // an empty-number message.
        switch (v.getId()) {
            case R.id.btnVerificationPhone:

                verificationIsRegister(userPhone);

                break;

            case R.id.btnRegisterUser:

                if(checkInput(userPhone,userPassword,verificationCode)) {
                    // 86 is the country code given to SMSSDK; the result comes back asynchronously
                    // in the EventHandler from onCreate, not here.
                    SMSSDK.submitVerificationCode("86",userPhone,verificationCode);
                }
                break;
            default:
                break;
        }
    }


    private void sendSMSVerifyRequest(String userPhone) {
        //获取短信验证码
        SMSSDK.getSupportedCountries();
        SMSSDK.getVerificationCode("86", userPhone);
        // The button stays disabled until the countdown below re-enables it, so no second code can
        // be requested in the meantime.
        btnVerificationPhone.setEnabled(false);
        new Thread(new Runnable() {
            int i = 60;

            @Override
            public void run() {
                // Each pass sleeps one second before posting i, so the label reads 60 after the
                // first second and 1 after the sixtieth, about 60 seconds in all. An interrupted
                // sleep still counts down.
                while (i > 0) {
                    try {
                        Thread.sleep(1000);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = i;
                        mHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i--;
                }
                // 按钮状态须在主线程恢复
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        btnVerificationPhone.setText("验证");
                        btnVerificationPhone.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    private void registerUserHandle(final String userPhone , final String userPassword) {

        showProgressDialog("正在注册...");
        String url = "https://time.service.example/api/User/regist/token/YOUR_API_TOKEN";
        Map<String,String> map = new HashMap<String,String>();
        map.put("phone", userPhone);
        map.put("password", userPassword);

        Request<JSONObject> registerRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    hidnProgressDialog();
                    // code is read before validation, so a response without it throws and is only
                    // printed; the dialog is already hidden by then.
                    int responseCode = response.getInt("code");
                    boolean dataValid = CommonHttp.isDataValid(response);
                    if(dataValid) {
                        Toast.makeText(getActivity(), "用户注册成功", Toast.LENGTH_SHORT).show();
                        //注册成功后给登录Fragment设置用户名和密码
                        LoginEventBean logingBean = new LoginEventBean();
                        logingBean.setTag("LoginFragment");
                        logingBean.setUserName(userPhone);
                        logingBean.setPassword(userPassword);
                        EventBus.getDefault().post(logingBean);
                       return;
                    }
                    // The failure codes are 250 (phone already registered), 400 (empty phone) and
                    // 500 (server error); any other code is shown as a wrong number.
                    if(responseCode == 250) {
                        showToast("号码已注册!");
                    }else if(responseCode == 400) {
                        showToast("手机号码为空!");
                    }else if(responseCode == 500) {
                        showToast("服务器错误!");
                    }else {
                        showToast("输入号码有误!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hidnProgressDialog();
                showToast("注册失败 , 网络错误!");
            }
        }, map);

        // Tagging with the host activity lets onDestroy cancel this request through
        // cancelAll(getActivity()).
        registerRequest.setTag(getActivity());
        mRequestQueue.add(registerRequest);
    }

    /**
     * Creates the dialog on first use and afterwards only replaces its message, so each wait in
     * this fragment shares one dialog.
     */
    private void showProgressDialog(String msg) {
            if(mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getActivity());
            }
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
    }

    private void hidnProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters every SMSSDK event handler, not only the one added in onCreate.
        SMSSDK.unregisterAllEventHandler();
        mRequestQueue.cancelAll(getActivity());
        super.onDestroy();
    }

    /**
     * Checks phone, then password, then code, and toasts only the first blank one. It returns true
     * only when all three are non-empty, and the caller passes password before code to match this
     * order.
     */
    private boolean checkInput(String phoneNumber , String password , String authenCode) {
        boolean flag = false;
        if(phoneNumber.equals("")) {
            showToast("请输入手机号");
        } else if(password.equals("")){
            showToast("请输入用户密码");
        } else if(authenCode.equals("")) {
            showToast("请输入验证码");
        } else if(!phoneNumber.equals("") && !password.equals("") && !authenCode.equals("")) {
            flag = true;
        }

        return flag;
    }

    private void verificationIsRegister(final String phone) {
        // The phone is appended to the URL path as typed, after onClick has trimmed it.
        String url="http://time.service.example/api/User/isRegistedOfPhone/token/YOUR_API_TOKEN/mobile/"+phone;
        showProgressDialog("正在验证...");
        JsonObjectRequest verifyIsRegisterRequest =  new JsonObjectRequest(Request.Method.GET , url , null , new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    hidnProgressDialog();
                    int responseCode = response.getInt("code");
                    boolean dataValid = CommonHttp.isDataValid(response);
                    if(dataValid) {  //未被注册
                        sendSMSVerifyRequest(phone);
                        return;
                    }
                    // Codes 250, 400 and 500 each get their own message; any other invalid code
                    // just closes the dialog with no message.
                    if(responseCode == 250){
                        showToast("手机号码已被注册");
                        return;
                    }
                    if(responseCode ==400){
                        showToast("手机号码为空");
                        return;
                    }
                    if(responseCode == 500){
                        showToast("服务器错误");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hidnProgressDialog();
                showToast("网络错误,请重试！");
            }
        });
        // Sets a 30000 ms initial timeout, one retry and a backoff multiplier of 1.0. Volley adds
        // the timeout times the multiplier on each retry, so the retry waits 60000 ms and a dead
        // connection takes about 90 seconds to reach the error listener.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 1, 1.0f);
        verifyIsRegisterRequest.setTag(getActivity());
        mRequestQueue.add(verifyIsRegisterRequest).setRetryPolicy(retryPolicy);
    }


    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }
}
