/*
 * Takes a deposit amount typed by the user and checks its format. It then opens the payment page
 * with that amount, a generated order number and payFlag 4, and finishes through AppManager.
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
 * @Description: 我的押金界面
 */
public class MyDepositFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private EditText etDeposit;
	private Button mBtnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_deposit_layout);
		appCommonedBack();
		// The button returned by the title bar helper serves as the submit button for onClick.
		mBtnSubmit = setTitleAndRightComplete("押金");
		initView();
	}

	private void initView() {
		etDeposit = (EditText) findViewById(R.id.etDeposit);
		mBtnSubmit.setOnClickListener(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		final String  deposit = etDeposit.getText().toString().trim();
		boolean isFastClick = Utils.isFastClick();
		// A fast repeat click skips validation, so no toast is shown and no second payment page
		// opens.
		if (!isFastClick&&checkInput(deposit)) {
			// The regex in checkInput guarantees this parse succeeds. For example "12.", ".5" and
			// "0" parse to 12.0, 0.5 and 0.0.
			double price = Double.valueOf(deposit);
			Bundle bundle = new Bundle();
			String orderNo = Utils.generateRandomTime("YJ");
			bundle.putDouble("orderAmount",price);//待支付的钱
			bundle.putString("taskCode", orderNo);//支付时的订单号
			bundle.putString("taskTitle", "追加押金");//标题
			bundle.putString("currentProgress","");//备注
			bundle.putInt("payFlag", 4);
			openNewActivity(PayListPageFragmentActivity.class, bundle);
			AppManager.getAppManager().finishActivity();
		}

	}
	
	private boolean checkInput(String deposit) {
		boolean isHaveInput;
		// Accepts digits with an optional dot and fraction, or a dot followed by digits. "12.5"
		// and ".5" pass; "1.2.3", "-5" and "abc" get the format toast.
		if (!deposit.equals("") && !deposit.matches("\\d+\\.?\\d*|\\.\\d+")) {
			isHaveInput = false;
			showToast("请输入正确的押金");
		} else
		if (!deposit.equals("")) {
			isHaveInput = true;
		} else {
			isHaveInput = false;
			showToast("请输入押金");
		}
		return isHaveInput;
	}

}
