/*
 * Shows the user's avatar, display name, wallet balance and real-name status. Taps on each menu
 * row open that row's screen, or the login screen when saved credentials are missing. Page data
 * loads lazily through initDatas, which runs from onResume or setUserVisibleHint and issues one
 * request each time isInit is armed; onCreateView arms it and the icon-update event re-arms it.
 * Both Volley requests use the application's shared queue and are tagged with the fragment, so
 * onDestroy can cancel them when it undoes the EventBus registration made in onCreate. EventBus
 * events refresh either just the balance or the whole page.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.utils.ImageHttp;
import com.zalmenia.buytime_android.widget.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * The fragment's own onClick handles only the user-info row and the avatar; the six menu rows use
 * AppInfoListClickListener instead.
 */
public class PersonCenterPageFragment extends Fragment implements
        View.OnClickListener {
    private ImageView mUserCenterIcon;
    private TextView mUserCenterUserName;
    private RequestQueue mRequestQueue;
    private TextView tvWallet;
    private LinearLayout mShopManage;
    private LinearLayout mAddressManage;
    private LinearLayout mUserInfoRelativeLayout;
    private TextView tvDeposit;
    private LinearLayout llWallet;
    private SharedPreferences mPreferences;
    private AppContext mAppContext;
    /**
     * Passed as the "isEdit" extra when the shop row opens PersonHomePageFragmentActivity.
     */
    public static final int IS_EDITOR = 1;
    private LinearLayout llSetting;
    private LinearLayout mRealNameAuth;
    private static final String TAG = "PersonCenterPageFragment";
    private ImageView ivIsRealNameAuth;
    private SweetAlertDialog mAlertDialog;
    /**
     * Arms initDatas for one load. It is set by onCreateView and by the icon-update event, and
     * cleared as soon as a load starts, so repeated visibility callbacks send no duplicate
     * request. It starts false, so initDatas does nothing if called before the view exists.
     */
    private boolean isInit;
    private TextView mFinancialManagement;
    /**
     * onEvent matches this tag to refresh only the balance and the badge visibility.
     */
    public static final String EVENT_BUS_TAG = "PersonCenterPage";
    /**
     * onEvent matches this tag to re-arm isInit and reload the whole page.
     */
    public static final String EVENT_BUS_TAG_UPDATE_ICON = "UPDATE_USER_ICON";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppContext supplies the shared request queue; onDestroy cancels this fragment's requests
        // on that same queue.
        mAppContext = (AppContext) getActivity().getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        //註冊事件
        EventBus.getDefault().register(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.person_center_page_layout, container,
                false);
        // Only arms the load; the request itself waits for onResume or setUserVisibleHint, so it
        // is sent only once the page is visible.
        isInit = true;
        // The "user" preferences hold userId, userName and userPassWord, which every load and
        // click reads, so they must be bound before initDatas can run.
        mPreferences = getActivity()
                .getSharedPreferences("user", Context.MODE_PRIVATE);
        initView(view);
        // Sets the badge's initial visibility from the app's login state; initDatas later picks
        // its image.
        isShowView();

        return view;
    }

    /**
     * 初始化数据-----个人中心
     */
    private void initDatas() {
        // Example: onResume with isInit true clears the flag and sends the request; a following
        // setUserVisibleHint(true) finds it false and returns.
        if (isInit) {
            isInit = false;
            // A stored userId is what selects the logged-in path here; without it the page shows
            // placeholders and sends no request.
            if (mPreferences.contains("userId")) {
                if (mRealNameAuth != null) {
                    // The progress dialog is shown only once initView has bound the row views.
                    showProgressDialog();
                }
                // The request path ends with the stored userId.
                String httpPersonCenterUrl = "http://shop.example/api/User/index/token/API_TOKEN_PLACEHOLDER/userId/" + mPreferences.getString("userId", "");
                JsonObjectRequest requestHttpPersonCenterInfoData = new JsonObjectRequest(Request.Method.GET, httpPersonCenterUrl, null, new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The dialog is hidden before validation, so an invalid or unparsable
                            // response still closes it.
                            hideProgressDialog();
                            if (CommonHttp.isDataValid(response)) {
                                JSONObject jsonResult = response.getJSONObject("result");
                                ImageHttp.displayTaskListImageView(jsonResult.getString("icon"),
                                        mUserCenterIcon);
                                String nickName = "";
                                // The display name is real_name unless it is empty, then
                                // user_name; for example real_name "" and user_name "abc" shows
                                // "abc".
                                if (jsonResult.getString("real_name").equals("")) {
                                    nickName = jsonResult.getString("user_name");
                                } else {
                                    nickName = jsonResult.getString("real_name");
                                }
                                mUserCenterUserName.setText(nickName);
                                // is_open_realname is read from the top-level response, while
                                // is_auth comes from the "result" object.
                                int isOpenRealName = response.getInt("is_open_realname");
                                int isAuth = jsonResult.getInt("is_auth");
                                isOpenRealName(isOpenRealName);
                                isRealNameAuth(isAuth);
                                // This repeats the hide after isRealNameAuth. Example:
                                // is_open_realname 0 and is_auth 0 makes isOpenRealName hide the
                                // row and isRealNameAuth show it again; this line hides it so it
                                // stays gone.
                                if (isOpenRealName != 1) {
                                    mRealNameAuth.setVisibility(View.GONE);// 未开启实名认证时不显示入口
                                }
                                // The balance from "result" is shown after a label, passed through
                                // Html.fromHtml.
                                tvWallet.setText(Html.fromHtml("钱包  : " + jsonResult.getString("balance")));
                            }

                        } catch (Exception e) {
                            // A missing key or wrong type stops parsing here, and views already
                            // updated keep their new values.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // isInit stays false after a failure, so no new request is sent until an
                        // event re-arms it.
                        hideProgressDialog();
                        Toast.makeText(getActivity(), getString(R.string.net_work_error), Toast.LENGTH_LONG).show();

                    }
                });
                // The tag lets onDestroy cancel this request with cancelAll(this).
                requestHttpPersonCenterInfoData.setTag(this);
                mRequestQueue.add(requestHttpPersonCenterInfoData);
            } else {
                // Logged-out state: name placeholder, with the wallet and deposit texts cleared.
                mUserCenterUserName.setText("未登陆");
                tvWallet.setText("");
                tvDeposit.setText("");
            }
        }
    }

    private void initView(View view) {
        mUserCenterIcon = (ImageView) view.findViewById(R.id.ivUserCenterIcon);
        mUserCenterUserName = (TextView) view
                .findViewById(R.id.tvUserCenterUserName);
        tvWallet = (TextView) view.findViewById(R.id.tvWallet);
        ivIsRealNameAuth = (ImageView) view.findViewById(R.id.ivIsRealNameAuth);
        tvDeposit = (TextView) view.findViewById(R.id.tvDeposit);
        mFinancialManagement = (TextView) view.findViewById(R.id.tvFinancialManagement);
        mShopManage = (LinearLayout) view.findViewById(R.id.llShopManagement);
        mAddressManage = (LinearLayout) view.findViewById(R.id.llAddressManage);
        llWallet = (LinearLayout) view.findViewById(R.id.llWallet);
        mRealNameAuth = (LinearLayout) view.findViewById(R.id.llRealNameAuth);
        llSetting = (LinearLayout) view.findViewById(R.id.llSetting);
        mShopManage.setOnClickListener(new AppInfoListClickListener());
        mAddressManage.setOnClickListener(new AppInfoListClickListener());
        mFinancialManagement.setOnClickListener(new AppInfoListClickListener());
        llWallet.setOnClickListener(new AppInfoListClickListener());
        llSetting.setOnClickListener(new AppInfoListClickListener());
        mRealNameAuth.setOnClickListener(new AppInfoListClickListener());


        mUserInfoRelativeLayout = (LinearLayout) view
                .findViewById(R.id.llUserInfo);
        // The user-info row and the avatar share the fragment's onClick, so both behave the same.
        mUserInfoRelativeLayout.setOnClickListener(this);
        mUserCenterIcon.setOnClickListener(this);
    }


    /**
     * 监听信息
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.llUserInfo:
                // Both saved keys, userName and userPassWord, must exist to open the profile
                // screen; otherwise login opens. Other view ids do nothing.
                if (mPreferences.contains("userName") && mPreferences.contains("userPassWord")) {
                    intent.setClass(getActivity(), PersonInfoFragmentActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), LoginAndRegisterFragmentActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ivUserCenterIcon:
                if (mPreferences.contains("userName") && mPreferences.contains("userPassWord")) {
                    intent.setClass(getActivity(), PersonInfoFragmentActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), LoginAndRegisterFragmentActivity.class);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }

    }

    /**
     * 是否显示控件
     */
    private void isShowView() {
        // The badge follows AppContext.isUserLoging(), not the preferences checked elsewhere.
        if (mAppContext.isUserLoging()) {
            ivIsRealNameAuth.setVisibility(View.VISIBLE);
        } else {
            ivIsRealNameAuth.setVisibility(View.GONE);
        }
    }

    /**
     * 是否开启实名认证
     *
     * @param isOpen
     */
    private void isOpenRealName(int isOpen) {
        // Only the value 1 shows the real-name row; any other value hides it.
        if (isOpen == 1) {
            mRealNameAuth.setVisibility(View.VISIBLE);
        } else {
            mRealNameAuth.setVisibility(View.GONE);
        }
    }

    /**
     * 是否实名认证
     *
     * @param isAuth
     */
    private void isRealNameAuth(int isAuth) {
        // 0 gives the not-authenticated icon with the row visible, and 1 gives the authenticated
        // icon with the row hidden; any other value changes neither.
        if (isAuth == 0) {
            ivIsRealNameAuth.setImageResource(R.drawable.ic_not_auth);
            mRealNameAuth.setVisibility(View.VISIBLE);
        } else if (isAuth == 1) {
            ivIsRealNameAuth.setImageResource(R.drawable.ic_is_auth);
            mRealNameAuth.setVisibility(View.GONE);
        }
    }

    /**
     * 我的中心信息List
     *
     * @ClassName AppInfoListClickListener
     */
    private class AppInfoListClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Each row requires both the userName and userPassWord keys before opening its target;
            // otherwise it opens login.
            switch (v.getId()) {
                case R.id.llShopManagement:
                    if (mPreferences.contains("userName") && mPreferences.contains("userPassWord")) {
                        // The shop page gets the stored userId and isEdit set to IS_EDITOR.
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", mPreferences.getString("userId", ""));
                        bundle.putInt("isEdit", IS_EDITOR);
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), PersonHomePageFragmentActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(getActivity(), LoginAndRegisterFragmentActivity.class);
                        startActivity(intent);
                    }

                    break;
                case R.id.llAddressManage:
                    if (mPreferences.contains("userName") && mPreferences.contains("userPassWord")) {
                        Bundle bundle = new Bundle();
                        // The address screen gets the "flag" and "myCenter" extras with the values
                        // set here.
                        bundle.putString("flag", "addressManaged");
                        bundle.putString("myCenter", "myCenter");
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), UserAddressFragmentActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(getActivity(), LoginAndRegisterFragmentActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tvFinancialManagement:
                    if (mPreferences.contains("userName") && mPreferences.contains("userPassWord")) {
                        intent.setClass(getActivity(), FinancialManagementFragmentActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(getActivity(), LoginAndRegisterFragmentActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.llWallet:
                    if (mPreferences.contains("userName") && mPreferences.contains("userPassWord")) {
                        intent.setClass(getActivity(), MyWalletFragmentActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(getActivity(), LoginAndRegisterFragmentActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.llRealNameAuth:
                    if (mPreferences.contains("userName") && mPreferences.contains("userPassWord")) {
                        intent.setClass(getActivity(), RealNameAuthenticationFragmentActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(getActivity(), LoginAndRegisterFragmentActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.llSetting:
                    if (mPreferences.contains("userName") && mPreferences.contains("userPassWord")) {
                        intent.setClass(getActivity(), SettingFragmentActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(getActivity(), LoginAndRegisterFragmentActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }


    @Override
    public void onDestroy() {
        // Cancelling the tagged requests stops their listeners from being called after the
        // fragment is destroyed.
        mRequestQueue.cancelAll(this);
        //解绑事件
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /*
     *事件
     */
    public void onEvent(EventBean eventBean) {
        if (eventBean.getTag().equals(EVENT_BUS_TAG)) {
            Log.i(TAG, "个人中心数据更新-------------------");
            // The balance-only refresh leaves isInit untouched, so no full reload is triggered.
            getPersonCenterBalance();
            isShowView();
        } else if (eventBean.getTag().equals(EVENT_BUS_TAG_UPDATE_ICON)) {
            // The full reload is triggered directly here and does not check visibility.
            isInit = true;// 登录、头像或昵称更新后重新加载
            initDatas();
            isShowView();
        }
    }

    /**
     * 更新钱包余额
     */
    private void getPersonCenterBalance() {
        // The URL is built before the userId check and is used only when that key exists.
        String updataPersonBalence = "http://shop.example/api/User/updatePersonalhBalance/token/API_TOKEN_PLACEHOLDER/userId/"
                + mPreferences.getString("userId", "");
        if (mPreferences.contains("userId")) {
            JsonObjectRequest requestData = new JsonObjectRequest(
                    updataPersonBalence, null,
                    new Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (CommonHttp.isDataValid(response)) {
                                    // Here the balance is read from the top-level response, while
                                    // initDatas reads it inside "result".
                                    tvWallet.setText(Html.fromHtml("钱包  : " + response.getString("balance")));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure is only logged; the wallet text keeps its previous value.
                    Log.i(TAG, "更新钱包数据失败-----网络错误");
                }
            });
            // 30000 ms timeout, one retry, and Volley's default backoff multiplier.
            RetryPolicy retryPolicy = new DefaultRetryPolicy(30 * 1000, 1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            requestData.setTag(this);
            // add returns the same request object, and the retry policy is set on it.
            mRequestQueue.add(requestData).setRetryPolicy(retryPolicy);
        }
    }

    /**
     * 显示加载框
     */
    private void showProgressDialog() {
        // A dialog is created and shown only while the field is null.
        if (mAlertDialog == null) {
            mAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            mAlertDialog.setTitleText(getString(R.string.system_loading));
            mAlertDialog.show();
        }
    }

    /**
     * 隐藏加载框
     */
    private void hideProgressDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * 界面可见时加载数据
     */
    @Override
    public void onResume() {
        super.onResume();
        //初始化数据
        if (getUserVisibleHint()) {
            initDatas();
        }
    }

    /**
     * 懒加载 设置为可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //若当前界面可见，则获取后台数据
        if (isVisibleToUser) {
            // Becoming visible tries a load; isInit keeps this and onResume from sending two
            // requests.
            initDatas();
        }
    }
}
