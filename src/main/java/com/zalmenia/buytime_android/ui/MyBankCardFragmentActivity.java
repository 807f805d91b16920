/*
 * Lists the current user's bank cards, fetched by a Volley GET and parsed into BankCardModel
 * objects for a ListView. The user id is read from the "user" preferences once in onCreate and
 * used in every load. The activity registers with EventBus on create and reloads the list whenever
 * an EventBean whose tag equals EVENT_BUS_TAG is posted. This lets another screen refresh it, and
 * it unregisters in onDestroy. The add block opens the add-card screen, and tapping a card copies
 * its fields into a Bundle for the detail screen.
 */
package com.zalmenia.buytime_android.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.BankCardListAdapter;
import com.zalmenia.buytime_android.model.BankCardModel;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.net.CommonHttp;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 我的银行卡界面
 */
public class MyBankCardFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	
	/**
	 * Public so that other screens can post an EventBean with this tag to make this list reload.
	 */
	public static final String EVENT_BUS_TAG = "MyBankCardFragmentActivity";
	
	private static final String TAG = "AddBankCardFragmentActivity";
	private LinearLayout llAddBankCard;
	private ListView lvBankCardList;
	
	private SharedPreferences mPreferences;
	private String mCurrentUserId;
	private RequestQueue mRequestQueue;
	private AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bank_card_layout);
		mAppContext = (AppContext) getApplicationContext();
		mPreferences = mAppContext.getSharedPreferences("user");
		mRequestQueue = mAppContext.getRequestQueue();
		// Registration is paired with unregister in onDestroy; without that, a later post would
		// still reach this finished activity.
		EventBus.getDefault().register(this);//注册
		// With no stored id the default empty string is appended, so the URL ends in "/userId/".
		mCurrentUserId = mPreferences.getString("userId", "");
		appCommonedBack();
		setTitleAndRightShare("银行卡", false);
		initView();
		initDatas();
	}
	
	private void initView() {
		llAddBankCard = (LinearLayout) findViewById(R.id.llAddBankCard);
		lvBankCardList = (ListView) findViewById(R.id.lvBankCardList);
		llAddBankCard.setOnClickListener(this);
		lvBankCardList.setOnItemClickListener(this);
	}
	
	private void initDatas() {
		// The dialog is hidden in both the success and the error callback, so every completed
		// request closes it.
		showProgressDialog("正在加载中...");
		String addBankCardUrl = "http://app-server.example/api/User/getBankCardAccordingUsreId/token/YOUR_API_TOKEN" +
				"/userId/" + mCurrentUserId;
		JsonObjectRequest _BankCardListRequest = new JsonObjectRequest(Method.GET,
				addBankCardUrl, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Hidden first, so the dialog closes even if the parsing below throws
							// into the catch.
							hidProgressDialog();
							Log.i(TAG, "银行卡列表返回值-------" + response.toString());
							if(CommonHttp.isDataValid(response)){
								JSONArray _JsonArray = response.getJSONArray("result");
								List<BankCardModel> paserJsonBankCardBean = paserJsonBankCardBean(_JsonArray);
								if(paserJsonBankCardBean!=null){
									// A new adapter is set on each load, so a reload after an
									// event replaces the rows instead of appending to them.
									lvBankCardList.setAdapter(new BankCardListAdapter(MyBankCardFragmentActivity.this, 
											paserJsonBankCardBean));
								}
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hidProgressDialog();
						showToast("网络错误，请重试！");
					}
				});
		// Sets a 30000 ms timeout with one retry and a backoff multiplier of 1.0. Volley adds
		// timeout times multiplier on a retry, so the second attempt waits 60000 ms, about 90
		// seconds in total.
		RetryPolicy _RetryPolicy = new DefaultRetryPolicy(30000,
				1, 1.0f);
		// add returns the queued request itself, so the retry policy is set on the same request
		// object.
		mRequestQueue.add(_BankCardListRequest).setRetryPolicy(_RetryPolicy);
	}
	
	/**
	 * Any missing key or wrong type throws and aborts the whole parse. The exception is caught in
	 * onResponse and the list keeps its old rows. An empty array gives an empty list, and so an
	 * adapter with no rows.
	 */
	private List<BankCardModel> paserJsonBankCardBean(JSONArray _JsonArray) throws Exception {
		
		int _ArraySize = _JsonArray.length();
		List<BankCardModel> models = new ArrayList<BankCardModel>();
		BankCardModel mBankCardModel = null;
		for(int i = 0;i<_ArraySize;i++){
			mBankCardModel = new BankCardModel();
			JSONObject _JsonObject = _JsonArray.getJSONObject(i);
			mBankCardModel.setId(_JsonObject.getString("id"));
			mBankCardModel.setCardNo(_JsonObject.getString("card_no"));
			mBankCardModel.setBankName(_JsonObject.getString("bank_name"));
			mBankCardModel.setIsVerify(_JsonObject.getInt("is_verify"));
			mBankCardModel.setReason(_JsonObject.getString("reason"));
			models.add(mBankCardModel);
		}
		return models;
	}
	
	/**
	 * EventBus calls methods named onEvent for each posted EventBean. Events with any other tag
	 * are ignored, and a null tag would throw at equals.
	 */
	public void onEvent(EventBean _EventBean) {
		if (_EventBean.getTag().equals(EVENT_BUS_TAG)) {
			initDatas();
		}
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		mRequestQueue.cancelAll(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the add block registers this activity as its click listener, so the view is not
		// checked.
		openNewActivity(AddBankCardFragmentActivity.class);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The cast relies on BankCardListAdapter returning a BankCardModel for each position.
		BankCardModel bankCardModel = (BankCardModel)adapterView.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		// These keys are what BankCardInfoDetailFragmentActivity receives; renaming one here means
		// changing it there as well.
		bundle.putString("id", bankCardModel.getId());
		bundle.putString("cardNo", bankCardModel.getCardNo());
		bundle.putString("bankName", bankCardModel.getBankName());
		bundle.putInt("isVerify", bankCardModel.getIsVerify());
		bundle.putString("reason", bankCardModel.getReason());
		openNewActivity(BankCardInfoDetailFragmentActivity.class, bundle);
		
	}

}
