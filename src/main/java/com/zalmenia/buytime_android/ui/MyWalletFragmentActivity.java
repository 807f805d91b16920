/*
 * Shows the user's wallet balance and sends taps to the bank card, recharge, withdrawal and
 * deposit screens. On creation it registers with EventBus, binds the four clickable rows, then
 * fetches the balance through the shared Volley queue and keeps it in mBalance for the withdrawal
 * screen. An EventBean carrying EVENT_BUS_TAG runs the same fetch again. onDestroy cancels queued
 * requests and unregisters from EventBus.
 */
package com.zalmenia.buytime_android.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.net.CommonHttp;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class MyWalletFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = "MyWalletFragmentActivity";
	/** EventBus中回传的tag */
	public static final String EVENT_BUS_TAG = "MyWalletFragmentActivity";
	/** 全局上下文 */
	private AppContext mAppContext;
	/** volley请求队列 */
	private RequestQueue mRequestQueue;

	private TextView tvMyMoney;
	private LinearLayout llBankCard;
	private LinearLayout llRecharge;
	private LinearLayout llWithdrawCash;
	private LinearLayout llDeposit;

	/**
	 * Balance from the last successful fetch; it stays 0.0 until a response arrives.
	 */
	private double mBalance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_wallet_layout);
		appCommonedBack();
		setTitleAndRightShare("我的钱包", false);

		mAppContext = (AppContext) getApplicationContext();
		mRequestQueue = mAppContext.getRequestQueue();
		//注册EventBus
		EventBus.getDefault().register(this);

		initView();
		initDatas();
	}

	private void initView() {
		tvMyMoney = (TextView) findViewById(R.id.tvMyMoney);
		llBankCard = (LinearLayout) findViewById(R.id.llBankCard);
		llRecharge = (LinearLayout) findViewById(R.id.llRecharge);
		llWithdrawCash = (LinearLayout) findViewById(R.id.llWithdrawCash);
		llDeposit = (LinearLayout) findViewById(R.id.llDeposit);

		llRecharge.setOnClickListener(this);
		llBankCard.setOnClickListener(this);
		llDeposit.setOnClickListener(this);
		llWithdrawCash.setOnClickListener(this);
	}

	private void initDatas() {
		showProgressDialog("加载数据中...");
		// If no userId is stored, the empty default makes the URL end in "/userId/".
		String userId = mAppContext.getSharedPreferences("user").getString("userId", "");
		String myWalletUrl = "http://api.example/api/User/index/token/YOUR_API_TOKEN/userId/"
				+ userId;
		JsonObjectRequest personInfoRequest = new JsonObjectRequest(
				Request.Method.GET, myWalletUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only a response accepted by CommonHttp.isDataValid updates the
							// balance and closes the progress dialog.
							if (CommonHttp.isDataValid(response)) {
								hidProgressDialog();
								JSONObject result = response
										.getJSONObject("result");
								// The parsed number goes into mBalance while the label shows the
								// raw string, so a balance of "12.50" displays as ￥12.50.
								mBalance = result.getDouble("balance");
								tvMyMoney.setText("￥"
										+ result.getString("balance"));
							}
						} catch (Exception e) {
							// A missing "result" or "balance" key lands here and is only printed.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						hidProgressDialog();
						showToast("网络错误，请重试！");
						Log.i(TAG, "volley error====" + volleyError.toString());
					}
				});
		mRequestQueue.add(personInfoRequest);
	}

	@Override
	protected void onDestroy() {
		// Cancels requests in the queue whose tag is this activity.
		mRequestQueue.cancelAll(this);
		// After this the bus no longer delivers events to the destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBankCard:
			openNewActivity(MyBankCardFragmentActivity.class);
			break;
		case R.id.llRecharge:
			openNewActivity(UserRechargeFragmentActivity.class);
			break;
		case R.id.llWithdrawCash:
			Bundle bundle = new Bundle();
			// Tapping before the first response arrives passes 0.0 to the withdrawal screen.
			bundle.putDouble("balance", mBalance);
			openNewActivity(WithdrawCashFragmentActivity.class, bundle);
			break;
		case R.id.llDeposit:
			openNewActivity(MyDepositFragmentActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * EventBus 接受其他页面传送过来的事件，tag匹配时重新加载数据
	 */
	public void onEvent(EventBean eventBean) {
		// Other screens post an EventBean with this tag to make the wallet refetch its balance;
		// other tags are ignored.
		if (eventBean.getTag().equals(EVENT_BUS_TAG)) {
			initDatas();
		}
	}

}
