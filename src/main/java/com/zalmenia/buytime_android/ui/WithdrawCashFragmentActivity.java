/*
 * Lets the signed-in user request a withdrawal from the wallet balance to one of their bound bank
 * cards. On creation it reads the user id from the "user" preferences, shows the balance passed in
 * the intent as the amount hint, and fetches the user's cards, preselecting the first. Submitting
 * needs a loaded, non-empty card list and a non-empty amount, then opens a password dialog. The
 * password is posted to the login endpoint, and only a valid reply triggers the withdrawal request
 * carrying user id, amount and the selected card id. On success an EventBean for the wallet screen
 * is posted on EventBus and the activity closes.
 */
package com.zalmenia.buytime_android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.zalmenia.buytime_android.adapter.SelectBankCardListAdapter;
import com.zalmenia.buytime_android.model.BankCardModel;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.utils.Utils;
import com.zalmenia.buytime_android.widget.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both the card-picker row and the submit button route through the single onClick below,
 * distinguished by view id.
 */
public class WithdrawCashFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText etWithdrawCashMoney;
    private Button btnSubmitWithdrawCash;
    private TextView tvBankName;
    private LinearLayout llSelectBankCard;

    private String mCurrentUserId;
    private AppContext mAppContext;
    private RequestQueue mRequestQueue;
    /**
     * Null until getBankCardList parses a valid reply; onClick treats null or empty as "no card
     * bound" and shows the bind prompt instead of submitting.
     */
    private List<BankCardModel> mBankCardModels;
    /**
     * Id of the card the withdrawal goes to: set to the first card when the list loads, replaced
     * by any choice in the picker, and sent as the cardId path segment.
     */
    private String mBankCardId;
    private AlertDialog mDialog;
    /**
     * Kept across calls so takeNowDialog reuses one builder, while each call still creates a fresh
     * dialog stored in mDialog for the pay button to dismiss.
     */
    private AlertDialog.Builder mBuilder;
    private static final String TAG = "btnSubmitWithdrawCash";
    /**
     * The same "user" preferences that supply userId; verificationPassword reads userName from
     * here.
     */
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_cash_layout);
        appCommonedBack();
        setTitleAndRightShare("钱包提现申请", false);
        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        mPreferences = mAppContext.getSharedPreferences("user");
        // Defaults to an empty string when nothing is stored, and that value goes into the request
        // URLs as is.
        mCurrentUserId = mAppContext.getSharedPreferences("user").getString("userId", "");
         
        // initView must run first, because initDatas and the list response both write to views it
        // looks up.
        initView();
        initDatas();
        
        getBankCardList();
        
    }


    /**
     * 初始化控件
     */
    private void initView() {
        etWithdrawCashMoney = (EditText) findViewById(R.id.etWithdrawCashMoney);
        btnSubmitWithdrawCash = (Button) findViewById(R.id.btnSubmitWithdrawCash);
        tvBankName = (TextView) findViewById(R.id.tvBankName);
        llSelectBankCard = (LinearLayout) findViewById(R.id.llSelectBankCard);
        btnSubmitWithdrawCash.setOnClickListener(this);
        llSelectBankCard.setOnClickListener(this);
    }
    
    /**
     * 初始化数据
     */
    private void initDatas() {
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // Bundle.getDouble returns 0.0 when the key is absent, so the hint then reads a
                // zero balance.
                double balance = bundle.getDouble("balance");
                etWithdrawCashMoney.setHint("当前钱包余额"+balance+"元");
            }
        }
    }
    
    
    /**
     * 提现申请判断
     * @param withdrawCash 提现金额
     * @return
     */
    private boolean checkInput(String withdrawCash){
        boolean isapply = true ; 
        //判断是否输入了提现的金额
        if(withdrawCash.equals("")){
            isapply = false ; 
            showToast("请输入提现的金额");
        }
     return isapply; 
    }
    
    
    @Override
    protected void onDestroy() {
        mRequestQueue.cancelAll(this);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
           //选择卡
            case R.id.llSelectBankCard:
                //双击处理
                if(!Utils.isFastClick()){
                    selectBankCardList();
                }
                break;
            //提交提现申请
            case R.id.btnSubmitWithdrawCash:
                String withdrawCash = etWithdrawCashMoney.getText().toString().trim();
                //双击处理
                if(!Utils.isFastClick()){
                    // The card check comes before the amount check, so a user without cards gets
                    // the bind prompt even with an amount typed.
                    if(mBankCardModels != null && mBankCardModels.size()>0){
                        //判断是否输入了提现金额
                        boolean isapply = checkInput(withdrawCash);
                        if(isapply){
                            //弹出密码确认框
                            takeNowDialog(withdrawCash);
                        }
                    }else{    
                        //提示用户绑定银行信息
                        ShowDialogTips();
                    }
                    
                }
                break;
        }
    }
    
    
    /**
     * 绑定银行卡的列表
     */
    private void  getBankCardList(){
        showProgressDialog("加载数据中...");
        // The user id is the last path segment of the GET URL.
        String url  = "http://api.example/" + "api/User/getBankCardAccordingUsreId/token/"+
                  "YOUR_API_TOKEN" + "/userId/"+ mCurrentUserId;  
       JsonObjectRequest bankListRequest  = new JsonObjectRequest(Request.Method.GET, url, null, 
                                                           new Response.Listener<JSONObject>() {
                                                                @Override
                                                                public void onResponse(JSONObject response) {
                                                                    try {
                                                                                hidProgressDialog();
                                                                             // CommonHttp.isDataValid decides success; on an
                                                                             // invalid reply the progress dialog is already
                                                                             // hidden and nothing else changes.
                                                                             if(CommonHttp.isDataValid(response)){
                                                                                 JSONArray jsonArray = response.getJSONArray("result");
                                                                                 mBankCardModels = paserJsonBankCardBean(jsonArray);
                                                                                 if(!mBankCardModels.isEmpty()){
                                                                                     //将卡号的第一张变成默认的
                                                                                     BankCardModel bankCardModel = mBankCardModels.get(0);
                                                                                     String bankName = bankCardModel.getBankName();
                                                                                     mBankCardId = bankCardModel.getId();
                                                                                     // Only the text before the first "-" is shown, e.g.
                                                                                     // "ABC Bank-Savings" gives "ABC Bank"; a name
                                                                                     // without a dash is shown whole.
                                                                                     String strings[] = bankName.split("-");
                                                                                     //获取银行卡的后四位
                                                                                     String bankCardNoStr = bankCardModel.getCardNo();
                                                                                     // Keeps the last four characters, e.g. card number
                                                                                     // "6222020200001234" gives "1234", so the label
                                                                                     // reads "ABC Bank(1234)".
                                                                                     String bankCardNo = (String) bankCardNoStr.subSequence(bankCardNoStr.length()-4, bankCardNoStr.length());
                                                                                     //设置显示的银行名称和卡号
                                                                                     tvBankName.setText(strings[0]+"("+bankCardNo +")");
                                                                                 }
                                                                             }
                                                                    } catch (Exception e) {
                                                                        // Any parse exception is only printed; the label and
                                                                        // selected card stay as they were, and
                                                                        // mBankCardModels is not reassigned if parsing
                                                                        // threw.
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError error) {
                                                                    hidProgressDialog();
                                                                    showToast("网络错误 ， 请重试！");
                                                                }
                                                            });
       // 30 s timeout with one retry; Volley grows the timeout by itself times the multiplier 1.0,
       // so the retry waits 60 s.
       RetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 1, 1.0f);
       // add returns the request it was given, which lets the retry policy be set in the same
       // statement.
       mRequestQueue.add(bankListRequest).setRetryPolicy(retryPolicy);
    }
    
    /***
     * 解析我绑定的银行卡列表
     * @param result
     * @return
     * @throws Exception
     */
    private List<BankCardModel> paserJsonBankCardBean(JSONArray result) throws Exception {
        
            // getString throws if any entry lacks id, card_no or bank_name, aborting the whole
            // parse so the caller keeps no partial list.
            int arraySize = result.length();
            List<BankCardModel> models = new ArrayList<BankCardModel>();
            for(int i=0 ; i<arraySize ; i++){
                BankCardModel bankCardModel = new BankCardModel();
                JSONObject object = result.getJSONObject(i);
                bankCardModel.setId(object.getString("id"));
                bankCardModel.setCardNo(object.getString("card_no"));
                bankCardModel.setBankName(object.getString("bank_name"));
                models.add(bankCardModel);
            }
            return models;
    }


/**
 * 展示弹出框
 * @param withdrawCash
 */
    private void  takeNowDialog(final String withdrawCash){
        // The builder is created once; each call still inflates a new view and builds a new dialog
        // from it.
        if(mBuilder==null){
            mBuilder = new AlertDialog.Builder(this);
        }
        View view1 = LayoutInflater.from(this).inflate(R.layout.balance_pay_dialog, null);
        TextView tvBalanceMoney = (TextView) view1.findViewById(R.id.tvBalanceMoney);
        final TextView etPasswordVerifiction = (TextView) view1.findViewById(R.id.etPasswordVerifiction);
        TextView btnBalancePay = (TextView) view1.findViewById(R.id.btnBalancePay);
        btnBalancePay.setText("提现");
        // The amount is rendered as HTML, a line break followed by a heading holding the amount.
        tvBalanceMoney.setText(Html.fromHtml("钱包提现 : <br/> <h3>￥"+withdrawCash +"<h3>"));
        
        mDialog = mBuilder.create();
        mDialog.setView(view1, 0, 0, 0, 0);
        mDialog.show();
        // Stretches the dialog window to full width; done after show() on the shown dialog's
        // window.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        //余额提现
        btnBalancePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etPasswordVerifiction.getText().toString().trim();
            // An empty password keeps the dialog open with a toast; a non-empty one dismisses it
            // before the network check starts.
            if(!content.equals("")){
                if(mDialog!=null){
                    mDialog.dismiss();
                }
                //验证密码
                verificationPassword(content,withdrawCash);
            }else{
                showToast("密码不能为空");
            }
            }
        });
    }
    
    
    /**
     * 手动验证密码  ， 使用账号和密码进行登录
     * @param password
     * @param withdrawCash
     */
      private void verificationPassword(String password,final String withdrawCash) {
            String loginUrl = "https://api.example/" + "api/User/login/token/" + "YOUR_API_TOKEN";
            // The account name comes from stored userName, an empty string when absent.
            String account  = mPreferences.getString("userName", "");
             Map<String, String> param = new HashMap<String, String>();
                    param.put("account", account);
                    param.put("password", password);
            // On the success path this progress dialog is not hidden here;
            // submitWithdrawCashHandle shows its own and hides it when its reply arrives.
            showProgressDialog("支付中...");
          Request<JSONObject> verifiPasswordRequest = new NormalPostRequest(loginUrl, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // A valid login reply counts as a correct password and hands the
                            // unchanged dialog amount to the withdrawal request.
                            if (CommonHttp.isDataValid(jsonObject)) {
                               submitWithdrawCashHandle(withdrawCash); 
                            }else {
                                hidProgressDialog();
                                showToast("密码错误，请重新输入!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hidProgressDialog();
                            // Reached if CommonHttp.isDataValid or the submit setup throws; the
                            // progress dialog is hidden so the screen is usable again.
                            showToast("数据解析出错 , 请重试!");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hidProgressDialog();
                        showToast("网络错误 , 请重试!");
                    }
                }, param);
          
        mRequestQueue.add(verifiPasswordRequest);
    }
    
    


/**
 * 余额提现请求
 */
    private void submitWithdrawCashHandle(String withdrawCash){
        showProgressDialog("提交中...");
       // Amount and card id are raw path segments; e.g. user 42, amount 100, card 7 gives
       // ".../userId/42/takeMoney/100/cardId/7".
       String withDrawCashurl  = "http://api.example/" + "api/User/applyRefundFromBalance/token/"+
                                "YOUR_API_TOKEN" + "/userId/"+ mCurrentUserId +
                                "/takeMoney/"+withdrawCash +"/cardId/"+mBankCardId;  
       Log.i(TAG, "提现申请传递的参数========"+"/userId/"+ mCurrentUserId +
                                "/takeMoney/"+withdrawCash +"/cardId/"+mBankCardId);
         JsonObjectRequest withdrawCashRequest = new JsonObjectRequest(Request.Method.GET, withDrawCashurl, null, 
                 new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
            Log.i(TAG, "提现申请返回的结果-------"+object.toString());
                    hidProgressDialog();
                    try {
                        if(CommonHttp.isDataValid(object)){
                            showToast("提现申请成功!");
                            // The tag names the wallet screen, letting its EventBus subscriber
                            // recognise this event and refresh the balance.
                            EventBean walletEventBean = new EventBean();//通知钱包页面更新
                            walletEventBean.setTag("MyWalletFragmentActivity");
                            EventBus.getDefault().post(walletEventBean);
                             // Closes the activity through AppManager once the event is posted.
                             AppManager.getAppManager().finishActivity();
                        }else{
                            // Shows the server's "info" text; if that key is missing getString
                            // throws and the catch shows the generic failure toast.
                            showToast(object.getString("info"));
                        }
                    } catch (Exception e) {
                         hidProgressDialog();
                        showToast("提现申请失败 , 请重试!"); 
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidProgressDialog();
              showToast("提现申请失败 , 网络错误!"); 
            }
        });
         mRequestQueue.add(withdrawCashRequest);
    }
    
    
    /**
     * 选择银行卡
     */
    private void selectBankCardList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择银行卡");
        // The adapter lists mBankCardModels in order, so the clicked position maps directly to the
        // same list index.
        SelectBankCardListAdapter bankCardAdapter =  new SelectBankCardListAdapter(this, mBankCardModels);
        builder.setAdapter(bankCardAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the clicked row's position, used as the index into mBankCardModels.
                BankCardModel bankCardModel = mBankCardModels.get(which);
                //选择账号id
                mBankCardId = bankCardModel.getId();
                String bankName = bankCardModel.getBankName();
                // Same label formatting as the initial load: bank name up to the first dash plus
                // the card's last four characters.
                String[] strings = bankName.split("-");
                String bankCardNoStr = bankCardModel.getCardNo();
                String bankCardNo = (String) bankCardNoStr.subSequence(bankCardNoStr.length()-4, bankCardNoStr.length());
                tvBankName.setText(strings[0]+"("+bankCardNo +")");
            }
        });
        builder.create();
        builder.show();
     }
    
    

private void ShowDialogTips() {
    SweetAlertDialog mDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
    mDialog.setTitleText("提示");
    mDialog.setContentText("您还未绑定银行卡 ，请先绑定银行卡 。");
    mDialog.setCancelable(true);
    mDialog.setCancelText("取消");//设置取消按钮的文字内容
    mDialog.setConfirmText("去绑定"); //设置确定按钮的文字内容
    mDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sDialog) {
            sDialog.dismiss();
        }
    });
    // Confirm opens AddBankCardFragmentActivity and then dismisses this prompt; cancel only
    // dismisses it.
    mDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sDialog) {
            openNewActivity(AddBankCardFragmentActivity.class);
            sDialog.dismiss();
        }
    });
    mDialog.show();
}
    
}
