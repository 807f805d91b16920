/*
 * First step of adding a bank card: it reads the card number and removes all spaces. If anything
 * is left, it opens AddBankCardInfoFragmentActivity with the number as "bankNumber" and closes
 * itself through AppManager.
 */
package com.zalmenia.buytime_android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;

/**
 * 添加银行卡
 * 
 */
public class AddBankCardFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Button btnNextBankCardInfo;

    private EditText etBankCardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bank_card_layout);
        appCommonedBack();
        setTitleAndRightShare("添加银行卡", false);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        btnNextBankCardInfo = (Button) findViewById(R.id.btnNextBankCardInfo);
        etBankCardNumber = (EditText) findViewById(R.id.etBankCardNumber);
        // The watcher comes from the base class and is bound to this field.
        etBankCardNumber.addTextChangedListener(getTextWatcher(etBankCardNumber));

        btnNextBankCardInfo.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only ASCII spaces are removed, so "6222 0201 2345" becomes "622202012345"; other
        // whitespace inside the number stays.
        String bankNumber = etBankCardNumber.getText().toString().trim().replace(" ", "");
        if (checkInput(bankNumber)) {
            Bundle bundle = new Bundle();
            bundle.putString("bankNumber", bankNumber);
            openNewActivity(AddBankCardInfoFragmentActivity.class, bundle);
            AppManager.getAppManager().finishActivity();
        }
    }

    /**
     * 检查输入的银行卡的号码
     * @param bankNumber
     * @return
     */
    private boolean checkInput(String bankNumber) {
        // Only emptiness is checked here; length and digits are not validated.
        boolean isValid = false;
        if (!bankNumber.equals("")) {
            isValid = true;
        }
        else {
            showToast("请填写银行卡号");
        }
        return isValid;
    }
}
