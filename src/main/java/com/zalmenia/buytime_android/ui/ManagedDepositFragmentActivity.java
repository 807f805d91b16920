/*
 * Collects a deposit amount and hands it to the payment list page. On submit, the trimmed text is
 * checked for emptiness and for a plain decimal format. A valid amount is parsed into a double and
 * packed into a Bundle with a generated code prefixed "YJ" and payFlag 4.
 * PayListPageFragmentActivity is then opened and this screen is closed through AppManager.
 */
package com.zalmenia.buytime_android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.utils.Utils;

/**
 * 托管金额
 */
public class ManagedDepositFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Button mBtnSubmit;
    private EditText etManagedDeposit;
    private RequestQueue mRequestQueue;
    private AppContext mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.managed_deposit_layout);
        mAppContext = (AppContext) getApplicationContext();
        appCommonedBack();
        // setTitleAndRightComplete returns the title bar button that acts as submit. It must be
        // called before initView, which attaches the click listener to it.
        mBtnSubmit = setTitleAndRightComplete("押金");
        mRequestQueue = mAppContext.getRequestQueue();
        initView();
    }

    private void initView() {
        etManagedDeposit = (EditText) findViewById(R.id.etManagedDeposit);
        mBtnSubmit.setOnClickListener(this);
    }

    /**
     * Shows one toast and returns false on the first failing check. The whole string must match:
     * "12", "12.", "12.50" and ".5" pass; "-1", "1e3", "1,000" and "1.2.3" fail. "0" also passes.
     */
    private boolean checkInput(String deposit) {
        boolean flag = true;
        if (deposit.equals("")) {
            showToast("请输入托管的金额");
            flag = false;
        } else if (!deposit.matches("\\d+\\.?\\d*|\\.\\d+")) {
            showToast("请输入正确的金额");
            flag = false;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        mRequestQueue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed, so surrounding spaces neither fail the check nor reach
        // Double.valueOf.
        String depositStr = etManagedDeposit.getText().toString().trim();
        if (checkInput(depositStr)) {
            // The regex has already limited the input to digits and one dot, so parsing succeeds.
            // For example, "12." becomes 12.0 and ".5" becomes 0.5.
            double deposit = Double.valueOf(depositStr);
            managedDepositHandle(deposit);
        }
    }

    private void managedDepositHandle(double deposit) {
        Bundle _Bundle = new Bundle();
        // A new code is generated for every submit, so two submits of the same amount carry
        // different codes.
        String taskCode = Utils.generateRandomTime("YJ");
        _Bundle.putDouble("orderAmount", deposit);
        _Bundle.putString("taskCode", taskCode);
        _Bundle.putString("taskTitle", "押金");
        _Bundle.putString("currentProgress", "");
        _Bundle.putInt("payFlag", 4);
        // The Bundle holds orderAmount, taskCode, the title "押金", an empty currentProgress and
        // payFlag 4.
        openNewActivity(PayListPageFragmentActivity.class, _Bundle);
        AppManager.getAppManager().finishActivity();
    }
}
