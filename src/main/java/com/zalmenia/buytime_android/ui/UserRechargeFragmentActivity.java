/*
 * Reads a recharge amount, checks only that it is not blank, and passes it to
 * PayListPageFragmentActivity as a recharge order. onCreate gets the submit button from
 * setTitleAndRightComplete before initView attaches the click handler, so that order is required.
 * onClick validates the text, parses it with Double.valueOf and calls rechargeMoneyHandle, which
 * builds the payment bundle and closes this screen.
 */
package com.zalmenia.buytime_android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.utils.Utils;

/**
 * 个人账户充值
 * 
 */
public class UserRechargeFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "UserRechargeFragmentActivity";
    private Button mBtnSubmit;

    private EditText etRechargeMoney;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_recharge_layout);
        appCommonedBack();
        mBtnSubmit = setTitleAndRightComplete("充值");
        initView();


    }

    private void initView() {
        etRechargeMoney = (EditText) findViewById(R.id.etRechargeMoney);

        mBtnSubmit.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        String rechargeMoneyStr = etRechargeMoney.getText().toString().trim();

        if (checkRechargeMoney(rechargeMoneyStr)) {
            double rechargeMoney = Double.valueOf(rechargeMoneyStr);
            rechargeMoneyHandle(rechargeMoney);
        }
    }

    /**
     * 校验充值金额
     *
     * @param rechargeMoney
     * @return
     */
    private boolean checkRechargeMoney(String rechargeMoney) {
        boolean isValid = true;

        // The text is already trimmed by onClick, so an input of only spaces is rejected here too.
        if (rechargeMoney.equals("")) {
            isValid = false;
            showToast("请输入充值数额");
        }
        return isValid;
    }

    /**
     * 充值金额处理
     *
     * @param rechargeMoney
     */
    private void rechargeMoneyHandle(double rechargeMoney) {
        Bundle bundle = new Bundle();

        // The order code comes from Utils.generateRandomTime with the CZ prefix. currentProgress
        // is sent empty and payFlag 2 marks the bundle as a recharge.
        String taskCode = Utils.generateRandomTime("CZ");
        bundle.putDouble("orderAmount", rechargeMoney);
        bundle.putString("taskCode", taskCode);
        bundle.putString("taskTitle", "个人账户充值");
        bundle.putString("currentProgress", "");
        bundle.putInt("payFlag", 2); //充值标志
        openNewActivity(PayListPageFragmentActivity.class, bundle);
        // finishActivity is called right after the launch, so the recharge form is closed once
        // payment opens.
        AppManager.getAppManager().finishActivity();
    }
}
