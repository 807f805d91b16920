/*
 * Second step of adding a bank card: it takes the card number from the extras and looks up the
 * bank name by the number's first six characters. The lookup uses the JSON returned by
 * FileUtils.getBankList. The screen then collects the cardholder name and the phone number
 * registered with the bank. On submit, the user id, number, name, bank name and phone are posted
 * through the shared queue. On success, an EventBean tagged "MyBankCardFragmentActivity" is posted
 * and the screen closes; on a rejection, the server's code picks the message.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.zalmenia.buytime_android.utils.FileUtils;
import com.zalmenia.buytime_android.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddBankCardInfoFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "AddBankCardInfoFragmentActivity";

    private TextView tvBankTypeName;

    private EditText etCardholderName;

    private EditText etPhoneNumber;

    private Button btnSubmitBankInfo;

    private AppContext mAppContext;

    private RequestQueue mRequestQueue;

    private FileUtils mFileUtils;

    /**
     * Both fields are set in initDatas and read again when the form is submitted.
     */
    private String bankNumber;

    /**
     * It may hold the not-found message when lookup fails, and that text is then sent as
     * bank_name.
     */
    private String bankTypeName;

    /**
     * mFileUtils must exist before initDatas runs the lookup, and initView must find
     * tvBankTypeName before it is written.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bank_card_info_layout);
        mAppContext = (AppContext) getApplicationContext();
        appCommonedBack();
        setTitleAndRightShare("填写银行卡信息", false);
        mFileUtils = new FileUtils(this);
        mRequestQueue = mAppContext.getRequestQueue();
        initView();
        initDatas();
    }

    /**
     * 初始化view
     */
    private void initView() {
        tvBankTypeName = (TextView) findViewById(R.id.tvBankTypeName);
        etCardholderName = (EditText) findViewById(R.id.etCardholderName);
        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        btnSubmitBankInfo = (Button) findViewById(R.id.btnSubmitBankInfo);

        btnSubmitBankInfo.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The lookup key is the first six characters, or the whole number when it is
                // shorter. For example, "622202012345" gives "622202" and "62220" gives "62220".
                bankNumber = bundle.getString("bankNumber");

                // 按卡号前6位查询银行名称
                bankTypeName = getBankTypeName(bankNumber.length() >= 6 ? bankNumber.substring(0, 6) : bankNumber);
                tvBankTypeName.setText(bankTypeName);
            }
        }
    }

    /**
     * 获取银行卡类型的名称
     * @param bankNumber
     * @return
     */
    private String getBankTypeName(String bankNumber) {
        // JSONObject.getString throws for a missing key, so both an unknown prefix and a failure
        // in getBankList leave the default message.
        String bankName = "没有查询到此银行卡";
        try {
            JSONObject jsonObject = mFileUtils.getBankList();
            bankName = jsonObject.getString(bankNumber);
        }
        catch (Exception e) {

        }
        return bankName;
    }

    /**
     * 检查输入的内容的
     * @param cardHolderName
     * @param phoneNumber
     * @return
     */
    private boolean checkInput(String cardHolderName, String phoneNumber) {
        // The name is checked first, so an empty name shows only its own message. An empty phone
        // shows its message, and both values must be non-empty to pass.
        boolean isValid = false;
        if (cardHolderName.equals("")) {
            showToast("请输入持卡人姓名");
        }
        else {
            if (phoneNumber.equals("")) {
                showToast("请输入银行预留手机号码");
            }
            if (!cardHolderName.equals("") && !phoneNumber.equals(""))
                isValid = true;
        }
        return isValid;
    }

    @Override
    protected void onDestroy() {
        /* 取消请求队列 */
        mRequestQueue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // isFastClick gates the check and the submit, so rapid repeat taps are ignored.
        if (!Utils.isFastClick()) {
            String cardHodlerName = etCardholderName.getText().toString().trim();
            String phoneNumber = etPhoneNumber.getText().toString().trim();

            if (checkInput(cardHodlerName, phoneNumber))
                addBankCardInfohandle(cardHodlerName, phoneNumber);
        }
    }

    /**
     * 提交银行卡的信息
     * @param cardHolderName
     * @param phoneNumber
     */
    private void addBankCardInfohandle(String cardHolderName, String phoneNumber) {
        showProgressDialog("正在提交....");
        String url = "https://time.service.example/api/User/applyBankcardAuth/token/YOUR_API_TOKEN";
        // The user id comes from AppContext's "user" preferences, and is empty if it was never
        // stored.
        String userId = mAppContext.getSharedPreferences("user").getString("userId", "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", userId);
        map.put("card_no", bankNumber);
        map.put("card_holder", cardHolderName);
        map.put("bank_name", bankTypeName);
        map.put("reserve_phone", phoneNumber);
        Log.i(TAG, "添加银行卡请求url------" + url);
        Request<JSONObject> addBankInfoRequest = new NormalPostRequest(
            url,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        hidProgressDialog();
                        // The code is read before the validity check. If "code" is missing, getInt
                        // throws, so the catch only prints and no toast appears.
                        int responseCode = response.getInt("code");
                        if (CommonHttp.isDataValid(response)) {
                            EventBean bankListBean = new EventBean();
                            bankListBean.setTag("MyBankCardFragmentActivity");
                            EventBus.getDefault().post(bankListBean); // 通知 MyBankCardFragmentActivity
                                                                      // 刷新Bank
                                                                      // 所有的银行卡列表
                            hidProgressDialog();
                            showToast("提交成功!");
                            AppManager.getAppManager().finishActivity();
                        }
                        else {
                            // Server codes map to messages: 400 means empty parameters, 441 a bad
                            // card format, 442 a name that is not Chinese, and 443 a bad phone
                            // format. Any other code asks the user to retry.
                            if (responseCode == 400) {
                                showToast("参数为空");
                            }
                            else if (responseCode == 441) {
                                showToast("银行卡格式错误");
                            }
                            else if (responseCode == 442) {
                                showToast("姓名必须为中文");
                            }
                            else if (responseCode == 443) {
                                showToast("手机号格式错误");
                            }
                            else {
                                showToast("未知错误，请重试！");
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure hides the progress dialog and keeps the form so the user
                    // can submit again.
                    hidProgressDialog();
                    showToast("提交失败 , 网络出错!");
                }
            }, map);
        mRequestQueue.add(addBankInfoRequest);

    }

}
