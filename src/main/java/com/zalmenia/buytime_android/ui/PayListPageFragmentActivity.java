/*
 * Shows the payment choice page for one order and sends the payment through the WxPay helper, the
 * AliPay helper or a balance payment on the server. initDatas reads the amount, task code, title,
 * progress, replyId and payFlag from the launching Intent, and payFlag (one of the four public
 * flag constants) picks the trade-use values, labels and follow-up requests. A balance lookup
 * enables or greys out the balance row. AliPay results come back through a callback into mHandler,
 * which reports the payment to the server, sends follow-up requests and posts EventBus tags for
 * other pages. Balance payment runs dialog, then password check, then the balancePay POST, and the
 * page closes through AppManager or an EventBus event.
 */
package com.zalmenia.buytime_android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.alipay.AliPay;
import com.zalmenia.buytime_android.alipay.PayResult;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.utils.StringUtils;
import com.zalmenia.buytime_android.utils.Utils;
import com.zalmenia.buytime_android.wxpay.WxPay;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 付款列表界面
 */
public class PayListPageFragmentActivity extends BaseFragmentActivity implements OnClickListener {
    private static final String TAG = "PayListPageFragmentActivity";

    /**
     * rlPlatformPay is hidden for PERSON_CHARGE_FLAG and ADD_DEPOSIT_FLAG, and the balance
     * response enables it only when the balance covers orderAmount.
     */
    private RelativeLayout mRlWXPay, mRlAliPay, rlPlatformPay;//微信支付，阿里支付，平台支付

    private TextView mOrderAmountTextView;//订单金额view
    /**
     * Written only when the balance covers the order; a short balance is shown in tvBalance
     * instead.
     */
    private TextView mCurrentAccountBalanceTextView;//当前账户余额数据view

    private TextView mTaskTitleTextView;//任务名称view

    private AppContext mAppContext;//全局变量
    private RequestQueue mRequestQueue;//请求队列

    /**
     * Rounded to at most two decimals in initDatas, then used for display, for every payment
     * request and inside request URL paths.
     */
    private double orderAmount;//订单金额
    private String mTaskTitle;//任务名称
    private String mTaskCode;//任务code
    private String mTaskTypeId;
    /**
     * Passed unchanged as current_progress in the AliPay success report.
     */
    private String mCurrentProgress;//更新后进度
    private SharedPreferences mPreferences;//存储类
    private TextView tvBalance;
    /**
     * Expected to hold one of the four public flag constants; with any other value the WX and
     * balance rows do nothing on click.
     */
    private int mPayFlag;//支付状态的标志
    /**
     * Used only in the receiverReceiveTask URL after a cash deposit is paid through AliPay.
     */
    private String mReplyId;
    /**
     * The what value of messages that the AliPay callback sends to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;//阿里支付标识
    /**
     * payFlag values set by the caller; onClick maps them to the WxPay trade-use strings 1 to "3",
     * 2 to "2", 3 to "1" and 4 to "4".
     */
    public static final int TASK_MANAGED_FLAG = 1;//付款任务赏金
    public static final int PERSON_CHARGE_FLAG = 2;//个人充值
    public static final int TASK_CASH_DEPOSIT = 3;//任务保证金
    public static final int ADD_DEPOSIT_FLAG = 4;//追加保证金
    /**
     * Matched in onEvent, so any page that posts an EventBean with this tag closes this page.
     */
    public static final String EVENT_BUS_FINISH_TAG = "FINISH_CURRENT_PAGE";//通用关闭当前页面标记
    /**
     * Shown when the deposit was paid but the receiverReceiveTask request fails in any of its
     * three ways.
     */
    private static final String CASH_DEPOSIT_FAIL = "保证金已支付 , 但接受任务失败 , 请联系客服!";
    /**
     * Created once and reused; each balancePayDialog call builds a new mDialog from it.
     */
    private AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_list_page_layout);
        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        // Registration lets onEvent receive EventBeans; onDestroy unregisters to balance it.
        EventBus.getDefault().register(this);
        appCommonedBack();
        setTitleAndRightShare(getString(R.string.app_title_paylist_title), false);
        // initView must run before initDatas, because initDatas writes to the views and toggles
        // rlPlatformPay.
        initView();
        initDatas();
    }

    /**
     * @Description:查找控件
     */
    private void initView() {
        mOrderAmountTextView = (TextView) findViewById(R.id.tvOrderAmount);
        mCurrentAccountBalanceTextView = (TextView) findViewById(R.id.tvCurrentAccountBalance);
        mTaskTitleTextView = (TextView) findViewById(R.id.tvTaskName);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        mRlWXPay = (RelativeLayout) findViewById(R.id.rlWXPay);
        mRlAliPay = (RelativeLayout) findViewById(R.id.rlAliPay);
        rlPlatformPay = (RelativeLayout) findViewById(R.id.rlPlatformPay);
        mRlWXPay.setOnClickListener(this);
        mRlAliPay.setOnClickListener(this);
        rlPlatformPay.setOnClickListener(this);
    }

    /**
     * @Description:初始化从上一页传递过来的值
     */
    private void initDatas() {
        mPreferences = getSharedPreferences("user",
                Activity.MODE_PRIVATE);
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();

            // US symbols force a dot as the decimal separator so Double.valueOf can parse the
            // text; for example 3.14159 formats to "3.14" and 10.0 to "10", which parses back to
            // 10.0.
            DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));//格式如下：#.## 产生的最大小数位数是2位
            orderAmount = Double.valueOf(df.format(bundle.getDouble("orderAmount")));
            mTaskCode = bundle.getString("taskCode");
            mTaskTitle = bundle.getString("taskTitle");
            mCurrentProgress = bundle.getString("currentProgress");
            mPayFlag = bundle.getInt("payFlag");//支付状态的表示
            mReplyId = bundle.getString("replyId");
            Log.i(TAG, "currentProgress---" + mCurrentProgress 
                    + "task code ----" + mTaskCode 
                    + "tasktitle---" + mTaskTitle 
                    + " money-----" + orderAmount);
            
            mOrderAmountTextView.setText("订单金额 ￥: " + orderAmount);
            mTaskTitleTextView.setText("订单详情 : " + mTaskTitle);
            // Only task reward and task cash deposit can be paid from the balance.
            if(mPayFlag == PERSON_CHARGE_FLAG || mPayFlag == ADD_DEPOSIT_FLAG){//个人充值和追加押金隐藏平台支付
                rlPlatformPay.setVisibility(View.GONE);
            }else{
                rlPlatformPay.setVisibility(View.VISIBLE);
            }
            // The balance lookup runs only when an Intent is present.
            getUserAccountBalance();
        }
    }

    /**
     * @Description:获取用户账户余额
     */
    private void getUserAccountBalance() {
        // The stored userId is appended to the path; an empty string is used if none is stored.
        String getUserAccountBalanceUrl = "http://pay-api.example/api/Pay/getAccountBalance/token/YOUR_API_TOKEN/userId/" 
                + mPreferences.getString("userId", "");
        JsonObjectRequest getUserAccountRequest = new JsonObjectRequest(Method.GET,
                getUserAccountBalanceUrl, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // An invalid response leaves the balance row and both labels
                            // unchanged.
                            if (CommonHttp.isDataValid(response)) {
                                double userBalance = response.getDouble("result");
                                // With amount 50.0 and balance 30.0 the row is disabled and
                                // greyed; with balance 50.0 it is enabled, so an equal balance
                                // counts as enough.
                                if (orderAmount > userBalance) {
                                    tvBalance.setText("当前账户余额不足：￥ ： " + userBalance + " 元");
                                    rlPlatformPay.setEnabled(false);
                                    rlPlatformPay.setBackgroundColor(Color.parseColor("#eeeeee"));
                                } else {
                                    mCurrentAccountBalanceTextView.setText("您可以进行平台支付!");
                                    rlPlatformPay.setEnabled(true);
                                    rlPlatformPay.setBackgroundColor(Color.parseColor("#ffffff"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast("网络错误 , 请重试!");
                    }
                });
        mRequestQueue.add(getUserAccountRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The balance row acts only for flags 1 and 3; for 2 and 4 it is hidden in initDatas.
        case R.id.rlPlatformPay:
            if (mPayFlag == TASK_MANAGED_FLAG) {//平台支付任务赏金
                balancePayDialog("taskReward");
            }else if(mPayFlag == TASK_CASH_DEPOSIT){//平台支付需要支付保证金
                balancePayDialog("cashDeposit");
            }
            break;
        case R.id.rlAliPay:
            // AliPay is offered for every flag; aliPayHandler picks the label from payFlag.
            aliPayHandler();
            break;
        case R.id.rlWXPay:
            if (mPayFlag == TASK_MANAGED_FLAG) {//微信支付任务赏金
                wxPayHandler("3");
            }else if (mPayFlag == PERSON_CHARGE_FLAG) {//微信支付充值
                wxPayHandler("2");
            }else if (mPayFlag == ADD_DEPOSIT_FLAG) {//微信支付追加保证金
                wxPayHandler("4");
            }else if (mPayFlag == TASK_CASH_DEPOSIT) {//微信支付任务保证金
                wxPayHandler("1");
            }
            break;
        }
    }

    /**
     * @Description:微信支付处理
     */
    private void wxPayHandler(String tradeUse) {
        String payIp = mAppContext.getLocalIP();
        String userId = mPreferences.getString("userId", "");
        // String.valueOf of the double gives, for example, "12.5" for 12.5 and "10.0" for 10.
        String totalFee = String.valueOf(orderAmount);
        WxPay wxPay = new WxPay(PayListPageFragmentActivity.this);
        wxPay.setPayParameter(mTaskTitle, payIp, totalFee, userId, tradeUse, mTaskCode);
        wxPay.wxPayHandle();
    }

    /**
     * @Description:接收关闭当前页面的通知
     */
    @SuppressWarnings("unused")
    public void onEvent(EventBean eventBean) {
        String tag = eventBean.getTag();
        // This page also receives the HomePage, PersonCenterPage and other tags it posts itself,
        // since it is registered; only the finish tag has an effect.
        if (tag.equals(EVENT_BUS_FINISH_TAG)) {
            AppManager.getAppManager().finishActivity();
        }
    }

    /**
     * @Description:阿利支付处理
     */
    private void aliPayHandler() {
        AliPay aliPay = new AliPay(this);
        // Appending the current milliseconds gives each attempt for the same task its own trade
        // number, in the form code_millis.
        String taskCodeStr = mTaskCode + "_" + System.currentTimeMillis();
        // The body starts as userId#localIP, and the branches below append one purpose label.
        String body = mAppContext.getSharedPreferences("user").getString("userId", "") + "#" + mAppContext.getLocalIP();
        // 按支付用途追加说明（任务保证金，个人充值，任务赏金，追加押金）
        if (mPayFlag == TASK_CASH_DEPOSIT) {
            body += "#保证金";
        } else if (mPayFlag == PERSON_CHARGE_FLAG) {// 支付宝充值
            body += "#个人充值";
        } else if (mPayFlag == TASK_MANAGED_FLAG) {
            body += "#任务赏金";
        } else if(mPayFlag == ADD_DEPOSIT_FLAG){
            body += "#追加押金";
        }
        // The callback hands the raw result string to mHandler, so result handling runs on the
        // Looper of the thread that constructed the activity.
        aliPay.pay(mTaskTitle, body, String.valueOf(orderAmount), taskCodeStr, new AliPay.PayResultListener() {
            @Override
            public void payResult(String payResult) {
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = payResult;
                mHandler.sendMessage(msg);
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SDK_PAY_FLAG: {
                // PayResult splits the raw string; the status is compared as text.
                PayResult result = new PayResult((String) msg.obj);
                String resultStatus = result.getResultStatus();
                String resultInfo = result.getResult();// 同步返回需要验证的信息
                // The "9000" branch is the success path: it reports to the server, runs any
                // follow-up, closes the page, notifies other pages and shows the success toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (mPayFlag == TASK_CASH_DEPOSIT) {// 任务保证金
                        // Requests are only queued here, so finishActivity runs before any
                        // response arrives.
                        aliPayScucessHandle(resultInfo, "cashDeposit");
                        aliPayCashDepositScucessHandle();
                        AppManager.getAppManager().finishActivity();
                    } else if (mPayFlag == PERSON_CHARGE_FLAG) {// 个人充值
                        aliPayScucessHandle(resultInfo, "personCharge");
                        AppManager.getAppManager().finishActivity();
                    } else if (mPayFlag == TASK_MANAGED_FLAG) {// 任务赏金
                        aliPayScucessHandle(resultInfo, "taskReward");
                        AppManager.getAppManager().finishActivity();
                    } else if(mPayFlag == ADD_DEPOSIT_FLAG){// 追加保证金
                        aliPayScucessHandle(resultInfo, "addDeposit");
                        // An added deposit also calls addForegift with the same amount.
                        submitDepositHandle(orderAmount);
                        AppManager.getAppManager().finishActivity();
                    }
                    // These events are posted for every flag once the status matched, after
                    // finishActivity has been called.
                    EventBean homePageEventBean = new EventBean();//通知主页更新数据
                    homePageEventBean.setTag("HomePage");
                    EventBus.getDefault().post(homePageEventBean);
                    EventBean peronCenterBean = new EventBean();//通知个人中心返回页面
                    peronCenterBean.setTag("PersonCenterPage");
                    EventBus.getDefault().post(peronCenterBean);
                    Toast.makeText(PayListPageFragmentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(PayListPageFragmentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PayListPageFragmentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * @Description:支付宝支付成功后通知服务器
     * @param:resultInfo :返回的同步信息，tradeUse :交易用途
     */
    private void aliPayScucessHandle(String resultInfo, String tradeUse) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // The AliPay result is converted into JSON text; a missing out_trade_no, total_fee or
            // sign throws a JSONException, which the catch below handles, and then no request is
            // sent.
            String result = StringUtils.StringFormatJson(resultInfo);
            JSONObject jsonObject = new JSONObject(result);
            final String url = "http://pay-api.example/api/Pay/client_pay_ok/token/YOUR_API_TOKEN/tag/alipay";
            params.put("out_trade_no", jsonObject.getString("out_trade_no"));// 订单号
            params.put("total_fee", jsonObject.getString("total_fee"));// 支付总额
            // The payment time is the device clock at the moment of reporting, not a time read
            // from the AliPay result.
            params.put("gmt_payment", getNowDate());// 支付时间
            params.put("user_id", mAppContext.getSharedPreferences("user").getString("userId", ""));// 用户ID
            params.put("pay_ip", mAppContext.getLocalIP());
            params.put("current_progress", mCurrentProgress);
            params.put("sign", jsonObject.getString("sign"));
            // trade_status is always sent as TRADE_FINISHED, whatever the result contains.
            params.put("trade_status", "TRADE_FINISHED");
            params.put("trade_use", tradeUse);// 交易用途（赏金，保证金，个人充值，追加押金）
            Request<JSONObject> aliPayRequest = new NormalPostRequest(url,
                    new Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            EventBean personCenterEventBean = new EventBean();//通知钱包页面更新
                            personCenterEventBean.setTag("MyWalletFragmentActivity");
                            EventBus.getDefault().post(personCenterEventBean);
                            EventBean taskDetailEventBean = new EventBean();//跟新任务详情页面
                            taskDetailEventBean.setTag("TaskDetail");
                            EventBus.getDefault().post(taskDetailEventBean);
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showToast("网络错误 ， 请重试 ！");
                        }
                    }, params);
            mRequestQueue.add(aliPayRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description:任务保证金支付成功后，向服务器发送请求
     */
    private void aliPayCashDepositScucessHandle() {
        // The amount and replyId are placed in the URL path; a null mReplyId is concatenated as
        // the text null.
        String cashDepositUrl = "https://pay-api.example/api/Task/receiverReceiveTask/token/YOUR_API_TOKEN/paidPrice/" 
                + orderAmount + "/replyId/" 
                + mReplyId;
        JsonObjectRequest cashDepositRequest = new JsonObjectRequest(Method.GET,
                cashDepositUrl, null, new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // An invalid response, a parse exception and a network error all end
                            // in the same CASH_DEPOSIT_FAIL toast.
                            if (!CommonHttp.isDataValid(response)) {
                                showToast(CASH_DEPOSIT_FAIL);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(CASH_DEPOSIT_FAIL);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, error.toString());
                        showToast(CASH_DEPOSIT_FAIL);
                    }
                });
        mRequestQueue.add(cashDepositRequest);
    }

    /**
     * @Description:获取当前时间
     */
    private String getNowDate() {
        // 24-hour format in the device's default time zone.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        return date;
    }

    @Override
    protected void onDestroy() {
        // Cancels queued requests tagged with this activity; unregistering stops further onEvent
        // calls.
        mRequestQueue.cancelAll(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * @Description:追加保证金
     */
    private void submitDepositHandle(double depsoit) {
        String userId = mAppContext.getSharedPreferences("user").getString("userId", "");
        // The amount is concatenated as a double, so 20 becomes "20.0" in the path.
        String submitDepositUrl = "http://pay-api.example/api/User/addForegift/token/YOUR_API_TOKEN/userId/" 
                + userId 
                + "/money/" 
                + depsoit;
        JsonObjectRequest submitDeposit = new JsonObjectRequest(Method.GET, submitDepositUrl, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // An invalid response shows nothing, and any exception is swallowed
                            // silently.
                            if (CommonHttp.isDataValid(response)) {
                                showToast("追加押金成功!");
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast("追加押金失败 , 网络错误!");
                    }
                });
        mRequestQueue.add(submitDeposit);
    }

    /**
     * @Description:平台支付
     * @param:tradeUse : 交易用途（赏金，保证金）
     */
    private void platformPayHandle(String tradeUse){
        String userId = mAppContext.getSharedPreferences("user").getString("userId", "");
        String payMoney = String.valueOf(orderAmount);
        String url = "http://pay-api.example/api/User/balancePay/token/YOUR_API_TOKEN";
        Map<String,String> map = new HashMap<String,String>();
        map.put("userId", userId);
        map.put("taskCode", mTaskCode);
        map.put("payMoney", payMoney);
        // A new orderId is generated by Utils.generateRandomTime with the prefix YE on every call.
        map.put("orderId", Utils.generateRandomTime("YE"));
        map.put("tradeUse", tradeUse);
        map.put("tradeIp", mAppContext.getLocalIP());
        Request<JSONObject> plateformPayRequest = new NormalPostRequest(url,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Hides the progress dialog shown by verificationPassword, on both success
                        // and error.
                        hidProgressDialog();
                        try {
                            // Only a valid response notifies the wallet, person center and task
                            // detail pages and closes the page; an invalid one leaves the page
                            // open with no message.
                            if(CommonHttp.isDataValid(response)){
                                EventBean personCenterEventBean = new EventBean();//通知钱包页面更新
                                personCenterEventBean.setTag("MyWalletFragmentActivity");
                                EventBus.getDefault().post(personCenterEventBean);
                                EventBean peronCenterBean = new EventBean();//通知个人中心返回页面
                                peronCenterBean.setTag("PersonCenterPage");
                                EventBus.getDefault().post(peronCenterBean);
                                EventBean taskDetailEventBean = new EventBean();//跟新任务详情页面
                                taskDetailEventBean.setTag("TaskDetail");
                                EventBus.getDefault().post(taskDetailEventBean);
                                showToast("支付成功!");
                                AppManager.getAppManager().finishActivity();
                            }
                        } catch (Exception e) {
                            showToast("支付失败!");
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hidProgressDialog();
                        showToast("支付失败 , 网络出错!");
                    }
                }, map);
        mRequestQueue.add(plateformPayRequest);
    }
    
    /**
     * @Description:平台支付弹出窗口
     */
    private void balancePayDialog(final String tradeUse){
        TextView btnBalancePay ;//支付按钮
        TextView tvBalanceMoney;//余额
        final TextView etPasswordVerifiction;//密码验证输入框
        
        // The builder is reused, but the view is inflated anew on every call, so the password
        // field always starts empty.
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this);
        }
        View rootView = LayoutInflater.from(this).inflate(R.layout.balance_pay_dialog, null);
        tvBalanceMoney = (TextView) rootView.findViewById(R.id.tvBalanceMoney);
        etPasswordVerifiction = (TextView) rootView.findViewById(R.id.etPasswordVerifiction);
        btnBalancePay = (TextView) rootView.findViewById(R.id.btnBalancePay);
        tvBalanceMoney.setText("支付金额 : ￥" + orderAmount);
        // Each call creates a new dialog and replaces the mDialog reference.
        mDialog = mBuilder.create();
        mDialog.setView(rootView, 0, 0, 0, 0);
        mDialog.show();
        // Called after show(), once the window exists, to stretch the dialog to full screen width.
        mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnBalancePay.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String password = etPasswordVerifiction.getText().toString().trim();
                // The password is trimmed; an empty value shows a toast and keeps the dialog open.
                if(!password.equals("")){
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // The dialog is dismissed before the check, so a wrong password needs the
                    // balance row to be tapped again.
                    verificationPassword(password, tradeUse);
                }else{
                    showToast("密码不能为空");
                }
            }
        });
    }
    
    /**
     * @Description:平台支付时密码验证
     * @param:password : 登录密码，tradeUse : 交易用途
     */
    private void verificationPassword(String password, final String tradeUse ){
        // The password is checked by posting the stored account and the typed password to the
        // login endpoint; a valid response counts as a correct password.
        String url = "https://pay-api.example/api/User/login/token/YOUR_API_TOKEN";
        // Uses the stored userName, or an empty string if none is stored.
        String userName = mPreferences.getString("userName", "");
        Map<String,String> map = new HashMap<String,String>();
        map.put("account", userName);
        map.put("password", password);
        // The progress dialog stays up through both requests and is hidden by whichever callback
        // ends the chain, here or in platformPayHandle.
        showProgressDialog("支付中...");
        Request<JSONObject> verifiPasswordRequest = new NormalPostRequest(url,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(CommonHttp.isDataValid(response)){
                                // Only after the login check passes is the balance payment sent,
                                // with the tradeUse chosen in onClick.
                                platformPayHandle(tradeUse);
                            }else{
                                hidProgressDialog();
                                showToast("密码错误，请重新输入!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hidProgressDialog();
                            showToast("数据解析出错 , 请重试!");
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hidProgressDialog();
                        showToast("网络错误 , 请重试!");
                    }
                }, map);
        mRequestQueue.add(verifiPasswordRequest);
    }
}
