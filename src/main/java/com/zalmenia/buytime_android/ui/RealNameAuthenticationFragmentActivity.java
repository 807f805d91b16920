/*
 * Collects a real name, ID card number and bank card number, and posts them with the stored user
 * id to the real-name authentication endpoint. onCreate builds the title bar and wires the fields
 * and the click handler. A click reads and normalizes the fields, validates them with checkInput
 * and hands them to netHandle. The request goes through the shared Volley queue from AppContext,
 * and a progress dialog stays up until a listener hides it.
 */
package com.zalmenia.buytime_android.ui;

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
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealNameAuthenticationFragmentActivity extends BaseFragmentActivity {

    private static final String TAG = "RealNameAuthenticationFragmentActivity";
    private EditText etUserRealName,etUserIDCard,etBankCardNumber;
    private Button mBtnSubmit; //提交信息

    private AppContext mAppContext;
    private RequestQueue mRequestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_name_authentication_layout);
        appCommonedBack();
        // setTitleAndRightComplete returns the title bar's right button, which acts as submit;
        // setListener relies on this field being assigned before it runs.
        mBtnSubmit = setTitleAndRightComplete("实名认证");
        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        initView();
        setListener();
    }


    private void initView() {
        etUserRealName = (EditText) findViewById(R.id.etUserRealName);
        etUserIDCard = (EditText) findViewById(R.id.etUserIDCard);
        etBankCardNumber = (EditText) findViewById(R.id.etBankCardNumber);

        etBankCardNumber.addTextChangedListener(getTextWatcher(etBankCardNumber));
        etUserIDCard.addTextChangedListener(getTextWatcher(etUserIDCard));
    }


    private void setListener() {
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click for which Utils.isFastClick() returns true does nothing.
                if(!Utils.isFastClick()) {
                    realNameAuthenticationHandle();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        mRequestQueue.cancelAll(this);
        super.onDestroy();
    }


    /**
     * Checks name, then ID, then bank card, and toasts only the first blank one. It returns true
     * only when all three are non-empty, so a blank name plus a blank ID gives just the name
     * prompt and false.
     */
    private boolean checkInput(String realName , String IDCard , String bankCard) {
        boolean flag = false;
        if(realName.equals("")) {
            showToast("请输入真实姓名");
        } else if(IDCard.equals("")){
            showToast("请输入身份号码");
        } else if(bankCard.equals("")) {
            showToast("请输入银行卡号");
        } else if(!realName.equals("") && !IDCard.equals("") && !bankCard.equals("")) {
            flag = true;
        }

        return flag;
    }


    private void realNameAuthenticationHandle() {
        String realName = etUserRealName.getText().toString().trim();
        // Spaces are stripped from the ID and card numbers, so "6222 0212 3456" is sent as
        // "622202123456"; the name is only trimmed and keeps inner spaces.
        String IDCard = etUserIDCard.getText().toString().trim().replace(" ","");
        String bankCard = etBankCardNumber.getText().toString().trim().replace(" ","");

        if(checkInput(realName,IDCard,bankCard)) {
            netHandle(realName,IDCard,bankCard);
        }
    }


    private void netHandle(String realName , String IDCard , String bankCard) {
        showProgressDialog("正在提交认证信息...");
        String url = "https://time.service.example/api/User/applyRealNameAuth/token/YOUR_API_TOKEN";

        // The user id comes from the "user" preferences; if it was never stored, an empty id is
        // sent.
        String userId = mAppContext.getSharedPreferences("user").getString("userId", "");
        Map<String,String> map = new HashMap<String,String>();
        map.put("real_name",realName);
        map.put("id_card",IDCard);
        map.put("bank_card",bankCard);
        map.put("user_id",userId);
        map.put("type","1");
        // 只记录参数名, 不记录身份证号和银行卡号等敏感内容
        Log.i(TAG , "实名认证提交参数=======" + map.keySet().toString());
        Request<JSONObject> authenticationRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG , "实名认证返回的结果-----" + response.toString());

                try {
                    // The dialog is hidden before any parsing, so an exception thrown below still
                    // leaves it closed.
                    hidProgressDialog();
                    boolean dataValid = CommonHttp.isDataValid(response);
                    if(dataValid) {
                        showToast("信息提交成功 ,我们将尽快审核您的信息!");
                        // On success AppManager's finishActivity() is called, and the return skips
                        // the server message below.
                        AppManager.getAppManager().finishActivity();
                        return;
                    }
                    // A rejected submission shows the server's "info" text; if that key is
                    // missing, getString throws and the catch shows the generic failure toast.
                    showToast(response.getString("info"));
                } catch (Exception e) {
                    showToast("认证信息提交失败!");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hidProgressDialog();
                showToast("认证信息提交失败 , 网络错误!");
            }
        }, map);

        mRequestQueue.add(authenticationRequest);
    }
}
