/*
 * Shows the details of one payment transaction. onCreate sets up the title bar, binds the views in
 * initView, then initDatas reads the "tradeId" extra and calls getTradeDetailData. That method
 * shows a progress dialog and sends a GET request through the shared Volley queue. When the
 * response is valid, it fills the icon and text views from the "result" object. Both the success
 * and the error listener hide the dialog. onDestroy cancels queued requests tagged with this
 * activity.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.utils.ImageHttp;

import org.json.JSONObject;

/**
 * 交易详情
 */
public class TransactionDetailFragmentActivity extends BaseFragmentActivity {

	private static final String TAG = "TransactionDetailFragmentActivity";

	/**
	 * trade_type 1 shows the amount with a plus sign and 2 with a minus sign; any other value
	 * leaves the amount text unchanged.
	 */
	private static final int TRADE_TYPE_FLAG_1 = 1;
	private static final int TRADE_TYPE_FLAG_2 = 2;

	/**
	 * pay_status 1 shows "transaction failed" and 2 shows "transaction succeeded"; other values
	 * leave the status blank.
	 */
	private static final int PAY_FLAG_1 = 1;
	private static final int PAY_FLAG_2 = 2;

	private AppContext mAppContext;

	private RequestQueue mRequestQueue;

	private ImageView ivTradeIcon;
	private TextView tvTradeUse;
	private TextView tvTradeMoney;
	private TextView tvProductName;
	private TextView tvPayWay;
	private TextView tvtradeType;
	private TextView tvTradeTime;
	private TextView tvOrderId;
	private TextView tvPayStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_detail_layout);
		appCommonedBack();
		setTitleAndRightShare("交易详情", false);
		mAppContext = (AppContext) getApplicationContext();
		mRequestQueue = mAppContext.getRequestQueue();
		initView();
		// initView has to come first, because the request's callback writes into the views it
		// binds.
		initDatas();
	}

	private void initView() {
		ivTradeIcon = (ImageView) findViewById(R.id.ivTradeIcon);
		tvTradeUse = (TextView) findViewById(R.id.tvTradeUse);
		tvTradeMoney = (TextView) findViewById(R.id.tvTradeMoney);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		tvPayWay = (TextView) findViewById(R.id.tvPayWay);
		tvtradeType = (TextView) findViewById(R.id.tvtradeType);
		tvTradeTime = (TextView) findViewById(R.id.tvTradeTime);
		tvOrderId = (TextView) findViewById(R.id.tvOrderId);
		tvPayStatus = (TextView) findViewById(R.id.tvPayStatus);
	}

	private void initDatas() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// No request is made, and no dialog is shown, when the activity starts without
				// extras.
				String tradeId = bundle.getString("tradeId");
				getTradeDetailData(tradeId);
			}
		}
	}

	@Override
	protected void onDestroy() {
		mRequestQueue.cancelAll(this);
		super.onDestroy();
	}

	private void getTradeDetailData(String tradeId) {
		// The dialog is shown before the request is queued and is hidden at the start of both
		// listeners.
		showProgressDialog("正在加载数据...");
		String url = "https://api.example/api/Pay/getUserEachTradeDetail/token/YOUR_API_TOKEN/tradeId/"
				+ tradeId;
		JsonObjectRequest tradeDetailRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						try {
							hidProgressDialog();
							// A response that CommonHttp.isDataValid rejects leaves every field
							// empty and shows no message.
							if (CommonHttp.isDataValid(arg0)) {

								JSONObject result = arg0.getJSONObject("result");
								Log.i(TAG, "交易详情-----" + arg0.toString() + "=====" + result.getString("pay_money"));
								// An empty result object also leaves the screen blank.
								if (result.length() > 0) {
									int tradeType = result.getInt("trade_type");
									int payStatus = result.getInt("pay_status");

									String taskTitle = result.getString("task_title");
									String tradeUse = result.getString("trade_use");
									ImageHttp.displayTaskListImageView(result.getString("icon"), ivTradeIcon);

									tvTradeUse.setText(result.getString("trade_use"));
									if (tradeType == TRADE_TYPE_FLAG_1) {
										tvTradeMoney.setText("＋" + result.getString("pay_money"));
									} else if (tradeType == TRADE_TYPE_FLAG_2) {
										tvTradeMoney.setText("－" + result.getString("pay_money"));
									}
									// Falls back to trade_use when task_title is exactly empty;
									// for example, task_title "" shows the trade_use text as the
									// product name.
									tvProductName.setText(taskTitle.equals("") ? tradeUse : taskTitle);
									tvPayWay.setText(result.getString("pay_name"));
									tvtradeType.setText(tradeUse);
									tvTradeTime.setText(result.getString("trade_time"));
									tvOrderId.setText(result.getString("order_id"));
									if (payStatus == PAY_FLAG_1) {
										tvPayStatus.setText("交易失败");
									} else if (payStatus == PAY_FLAG_2) {
										tvPayStatus.setText("交易成功");
									}
								}
							}
						} catch (Exception e) {
							// A missing key stops the remaining setText calls, but fields that
							// were already filled keep their values.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						hidProgressDialog();
						showToast("网络错误，请重试！");
					}
				});
		mRequestQueue.add(tradeDetailRequest);
	}
}
