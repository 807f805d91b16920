/*
 * Runs the login screen: it fills the account and password boxes from the "user" preference store,
 * checks that both are non-empty, and posts them with a NormalPostRequest. The response's "code"
 * picks the outcome: a toast, a redirect to password setup, or the success handler. The success
 * handler writes the user's fields, broadcasts three refresh events and closes the screen through
 * AppManager. A LoginEventBean carrying this fragment's tag starts the same login without the
 * button. Requests are tagged with this fragment and cancelled in onDestroy, which also undoes the
 * event-bus registration made in onCreate.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.LoginEventBean;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.widget.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户登录
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    private final static String TAG = "LoginFragment";
    /**
     * onEvent only logs in when a LoginEventBean carries exactly this tag.
     */
    public final static String EVENT_BUS_TAG = "LoginFragment";
    private EditText mUserNameEditText;
    private EditText mPassWordEditText;
    private Button mUserLoginButton;
    private TextView mUserRegister;
    /**
     * Set only by the login button path; logins started by onEvent pass their values straight to
     * userLogin.
     */
    private String mUserName;
    private String mPassWord;
    private AppContext mAppContext;
    private RequestQueue mRequestQueue;
    private SharedPreferences mPreferences;
    /**
     * Created on the first showProgressDialog call and reused for later attempts.
     */
    private SweetAlertDialog mProgressDialog;
    private Button mUserRegisterButton;
    private Button mWxLogin;
    private TextView tvForgetPassword;//忘记密码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be an AppContext; the queue and preference
        // store come from it.
        mAppContext = (AppContext) getActivity().getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        // The same store is filled by logingScucessHandle and wiped by every failure branch of
        // userLogin.
        mPreferences = mAppContext.getSharedPreferences("user");
        // Paired with unregister in onDestroy. Without it, onEvent would never be called.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View _RootView = inflater.inflate(R.layout.user_login_layout, container, false);
        initView(_RootView);
        return _RootView;
    }

    private void initView(View view) {
        mUserNameEditText = (EditText) view.findViewById(R.id.etUserName);
        mPassWordEditText = (EditText) view.findViewById(R.id.etPassword);
        mUserLoginButton = (Button) view.findViewById(R.id.btnUserLogin);
        mUserRegister = (TextView) view.findViewById(R.id.btnUserRegister);
        tvForgetPassword = (TextView) view.findViewById(R.id.tvForgetPassword);
        mUserLoginButton.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);

        // After a successful login userPassWord holds an empty string, and after a failure the
        // store is cleared. So the password box normally starts empty, and after a failure the
        // account box does too.
        mUserNameEditText.setText(mPreferences.getString("userName", ""));
        mPassWordEditText.setText(mPreferences.getString("userPassWord", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnUserLogin:
                // Trimming makes input of only spaces count as empty in the check below.
                mUserName = mUserNameEditText.getText().toString().trim();
                mPassWord = mPassWordEditText.getText().toString().trim();
                if (mUserName.equals("") || mPassWord.equals("")) {
                    showToast(getString(R.string.login_input_info));
                } else {
                    userLogin(mUserName, mPassWord);
                }
                break;

            case R.id.tvForgetPassword://忘记密码
                // The reset screen is started before AppManager.finishActivity() runs, as the
                // other exits in this class do.
                startActivity(new Intent(getActivity(), ResetPasswordFragmentActivity.class));
                AppManager.getAppManager().finishActivity();
                break;

            default:
                break;
        }
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 用户登录
     *
     * @param userName
     * @param userPassword
     */
    private void userLogin(final String userName, final String userPassword) {
        showProgressDialog("正在登录....");
        // Resolved while the fragment is attached, before the request is queued, so the callback
        // does not need a resource lookup.
        final String loginFail = getString(R.string.login_fail);
        Map<String, String> _Params = new HashMap<String, String>();
        _Params.put("account", userName);
        _Params.put("password", userPassword);
        // NormalPostRequest sends _Params (account, password) in a POST, and the listener receives
        // the reply as JSON.
        Request<JSONObject> _LogingRequest = new NormalPostRequest(
                "https://service.example/api/User/login/token/YOUR_API_TOKEN", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hidProgressDialog();
                try {
                    // If "code" is missing or not a number, getInt throws and the catch below
                    // clears the store.
                    int _ResponseCode = response.getInt("code");
                    // Outcomes by code: 200 calls the success handler. 450 shows wrong password,
                    // 410 bad account format, 420 account not found, 500 server error and 100
                    // unknown error; these only show a toast and keep the store. 301 goes to
                    // password setup. Any other code, such as 404, clears the store and shows
                    // login_fail.
                    if (_ResponseCode == 200) {
                        logingScucessHandle(userName, userPassword, response);
                    } else if (_ResponseCode == 450) {
                        showToast("密码错误");
                    } else if (_ResponseCode == 410) {
                        showToast("账户格式不正确");
                    } else if (_ResponseCode == 420) {
                        showToast("账户不存在");
                    } else if (_ResponseCode == 500) {
                        showToast("服务器出错!");
                    } else if (_ResponseCode == 100) {
                        showToast("未知错误!");
                    } else if (_ResponseCode == 301) {
                        // Code 301 opens SettingPasswordFragmentActivity with the account name and
                        // FLAG_WEIXIN, then closes this screen.
                        Bundle _Buddle = new Bundle();
                        _Buddle.putString("userName", userName);
                        _Buddle.putString("flag", SettingPasswordFragmentActivity.FLAG_WEIXIN);
                        Intent _Intent = new Intent(getActivity(), SettingPasswordFragmentActivity.class);
                        _Intent.putExtras(_Buddle);
                        startActivity(_Intent);
                        AppManager.getAppManager().finishActivity();
                    } else {
                        // commit() writes synchronously, so the cleared store is already on disk
                        // when the toast appears.
                        mAppContext.getSharedPreferences("user").edit().clear().commit();
                        showToast(loginFail);
                    }
                } catch (Exception e) {
                    // Also reached when a success reply lacks userId, rongToken, realName or
                    // iconURL. Then getString throws before the editor commits, so nothing is
                    // half-written, the store is wiped, and no toast is shown.
                    e.printStackTrace();
                    mAppContext.getSharedPreferences("user").edit().clear().commit();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This path handles network and HTTP failures; like the failure codes above, it
                // clears the saved user.
                hidProgressDialog();
                showToast("登录连接错误!");
                mAppContext.getSharedPreferences("user").edit().clear().commit();
                // String.valueOf turns a null error message into the text "null" before logging.
                Log.i(TAG, String.valueOf(error.getMessage()));
            }
        }, _Params);
        // The tag lets mRequestQueue.cancelAll(this) in onDestroy drop this request if it is still
        // pending.
        _LogingRequest.setTag(this);
        mRequestQueue.add(_LogingRequest);
    }

    /**
     * 显示对话框
     *
     * @param message
     */
    private void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new SweetAlertDialog(getActivity(),
                    SweetAlertDialog.PROGRESS_TYPE);
        }
        mProgressDialog.setTitleText("登录中...");
        mProgressDialog.show();
    }

    /**
     * 隐藏对话框
     */
    private void hidProgressDialog() {
        // Guards against calls made before any dialog has been created.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /***
     * 登录成功的逻辑处理
     */
    private void logingScucessHandle(String userName, String passWord, JSONObject jsonObject) throws Exception {
        // All fields go into one editor and one commit, so readers of "user" see them together.
        SharedPreferences.Editor _Editor = mPreferences.edit();
        _Editor.putString("userName", userName);
        _Editor.putString("userPassWord", "");//只作已登录标记，不保存密码
        _Editor.putString("userId", jsonObject.getString("userId"));
        // The reply's rongToken is stored under the key userToken.
        _Editor.putString("userToken", jsonObject.getString("rongToken"));
        _Editor.putString("realName", jsonObject.getString("realName"));
        _Editor.putString("iconURL", jsonObject.getString("iconURL"));
        _Editor.commit();
        // Each event is told apart only by its tag string, so a subscriber must compare against
        // these exact strings.
        EventBean eventBean = new EventBean();
        eventBean.setTag("UPDATE_RONGYUN_IM");
        EventBus.getDefault().post(eventBean);

        EventBean eventBean2 = new EventBean();
        eventBean2.setTag("PublishingTasksUpDate");
        EventBus.getDefault().post(eventBean2);

        EventBean eventBean3 = new EventBean();//更新个人中心
        eventBean3.setTag("UPDATE_USER_ICON");
        EventBus.getDefault().post(eventBean3);
        showToast(getString(R.string.login_success));
        // The success toast is shown before the screen is closed.
        AppManager.getAppManager().finishActivity();
    }

    /**
     * EventBus calls this for every LoginEventBean posted. The tag check limits it to logins meant
     * for this fragment, and this path skips the empty-field check made by the button.
     */
    public void onEvent(LoginEventBean loginEventBean) {
        if (loginEventBean.getTag().equals(EVENT_BUS_TAG)) {
            String userName = loginEventBean.getUserName();
            String userPassword = loginEventBean.getPassword();
            userLogin(userName, userPassword);
        }
    }

    @Override
    public void onDestroy() {
        // Pending requests tagged in userLogin are dropped first, so their callbacks do not touch
        // a destroyed fragment.
        mRequestQueue.cancelAll(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
