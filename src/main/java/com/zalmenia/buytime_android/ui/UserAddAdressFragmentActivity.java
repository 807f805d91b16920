/*
 * Form for adding a delivery address or editing an existing one. onCreate registers with EventBus,
 * binds the views, and initDatas reads the stored userId; any intent extras pre-fill the fields
 * and switch the title to editing. Tapping the area row starts AddressListFragmentActivity for a
 * result, and onEvent writes the area text when an EventBean tagged EVENT_BUS_TAG is posted. On
 * submit, submitAddressHandler validates the four fields, splits the area on "-" into province,
 * city and area, and posts to the edit or add endpoint depending on isEdit. A valid response posts
 * three refresh events before AppManager's finishActivity.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户添加编辑收货地址
 */
public class UserAddAdressFragmentActivity extends BaseFragmentActivity implements OnClickListener {

	private static final String TAG = "UserAddAdressFragmentActivity";

	public static final String EVENT_BUS_TAG = "UserAddAdress";

	/**
	 * Request code passed to startActivityForResult when the area picker is opened.
	 */
	public static final int REQUEST_CODE = 5;
	public static final int RESULT_CODE = 7;

	private TextView mAppCommonTitleName;

	private AppContext mAppContext;
	private RequestQueue mRequestQueue;
	private SharedPreferences mPreferences;

	private EditText mAddConsignee;
	private LinearLayout mSelectAddress;
	private TextView mSelectedAddressShow;
	private EditText mAddAddress;
	private EditText mMobileNumber;
	private Button mBtnSubmit;

	private String mUserId;
	/**
	 * The value 2 means edit mode; the default 0, which is also what getInt returns when "isEdit"
	 * is absent, means a new address is added.
	 */
	private int mEditAddress;

	private String mAddressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_add_address_layout);
		EventBus.getDefault().register(this);
		mAppContext = (AppContext) getApplicationContext();
		mRequestQueue = mAppContext.getRequestQueue();
		appCommonedBack();
		initView();
		initDatas();
	}

	private void initView() {
		mAddConsignee = (EditText) findViewById(R.id.etAddConsignee);
		mSelectAddress = (LinearLayout) findViewById(R.id.llSelectAddress);
		mSelectAddress.setOnClickListener(this);
		mAddAddress = (EditText) findViewById(R.id.etAddAddress);
		mMobileNumber = (EditText) findViewById(R.id.etMobileNumber);
		mAppCommonTitleName = (TextView) findViewById(R.id.tvAppCommonTitleName);
		mAppCommonTitleName.setText("添加地址");
		mBtnSubmit = (Button) findViewById(R.id.btnSubmit);
		mBtnSubmit.setOnClickListener(this);
		mSelectedAddressShow = (TextView) findViewById(R.id.tvSelectedAddressShow);
	}

	private void initDatas() {
		mPreferences = getSharedPreferences("user", MODE_PRIVATE);
		if (mPreferences.contains("userId")) {
			// When no "userId" is stored, mUserId stays null, and that value goes into the add
			// request's map.
			mUserId = mPreferences.getString("userId", "");
		}

		Intent _Intent = getIntent();
		Bundle _Bundle = _Intent.getExtras();
		// Any extras bundle switches the title to "edit address", whatever value isEdit holds.
		if (_Bundle != null) {
			mAddConsignee.setText(_Bundle.getString("receiver"));
			mSelectedAddressShow.setText(_Bundle.getString("area"));
			mAddAddress.setText(_Bundle.getString("address"));
			mMobileNumber.setText(_Bundle.getString("phoneNumber"));
			mEditAddress = _Bundle.getInt("isEdit");
			mAddressId = _Bundle.getString("addrId");
			Log.i(TAG, "编辑标示.........." + mEditAddress);
			mAppCommonTitleName.setText("修改地址");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSelectAddress:
			Intent _Intent = new Intent(this, AddressListFragmentActivity.class);
			startActivityForResult(_Intent, REQUEST_CODE);
			break;
		case R.id.btnSubmit:
			submitAddressHandler();
			break;
		}
	}

	public void onEvent(EventBean eventBean) {
		String _Tag = eventBean.getTag();
		if (_Tag.equals(EVENT_BUS_TAG)) {
			// The content is expected in the "province-city-area" form, because
			// submitAddressHandler splits it on "-".
			mSelectedAddressShow.setText(eventBean.getContent());
		}
	}

	private void submitAddressHandler() {
		String _Consigee = mAddConsignee.getText().toString().trim();
		String _Address = mAddAddress.getText().toString().trim();
		String _PhoneNumber = mMobileNumber.getText().toString().trim();
		String userSelectAddress = mSelectedAddressShow.getText().toString().trim();
		// For example, "A-B-C" splits into ["A","B","C"], and indexes 0 to 2 become province, city
		// and area below.
		String[] _SelectAddress = userSelectAddress.split("-");
		Log.i(TAG, "地址--------------" + userSelectAddress);
		if (isCheckEmpty(_Consigee, _Address, _PhoneNumber, userSelectAddress)) {
			showProgressDialog("正在提交...");
			Map<String, String> map = new HashMap<String, String>();
			// Edit requests identify the record by addrId; add requests identify the owner by
			// user_id.
			if (mEditAddress == 2) {
				map.put("addrId", mAddressId);
			} else {
				map.put("user_id", mUserId);
			}
			map.put("province", _SelectAddress[0]);
			map.put("city", _SelectAddress[1]);
			map.put("area", _SelectAddress[2]);
			map.put("address", _Address);
			map.put("receiver", _Consigee);
			map.put("mobile", _PhoneNumber);
			String url;
			if (mEditAddress == 2) {
				url = "https://api.example/api/User/editAddress/token/YOUR_API_TOKEN";
			} else {
				url = "https://api.example/api/User/addAddress/token/YOUR_API_TOKEN";
			}
			Log.i(TAG, "添加地址传递参数------" + map.toString() + "------------url=" + url);
			Request<JSONObject> addAddressRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject arg0) {
					try {
						hidProgressDialog();
						if (CommonHttp.isDataValid(arg0)) {

							if (mEditAddress == 2) {
								showToast("修改地址成功!");
							} else {
								showToast("添加地址成功!");
							}

							// Three separate tags are posted so that the address list, the
							// task-publishing screen and the personal-info screen can each
							// refresh.
							EventBean eventBean = new EventBean();
							eventBean.setTag("UserAddressFragmentActivity");
							EventBus.getDefault().post(eventBean);

							EventBean publisheventBean = new EventBean();
							publisheventBean.setTag("PublishingTasksUpDate");
							EventBus.getDefault().post(publisheventBean);

							EventBean personInfo = new EventBean();
							personInfo.setTag("PersonInfoUpDate");
							EventBus.getDefault().post(personInfo);

							AppManager.getAppManager().finishActivity();
						} else {
							// A response that isDataValid rejects keeps the form open, so the user
							// can try again.
							if (mEditAddress == 2) {
								showToast("修改地址失败!");
							} else {
								showToast("添加地址失败!");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					hidProgressDialog();
					showToast("网络错误 ， 请重试！");
				}
			}, map);
			mRequestQueue.add(addAddressRequest);
		}
	}

	/**
	 * Checks consignee, area, address and phone in that order, shows a toast for the first empty
	 * one, and returns true only when all four are non-empty. The last branch is reached only
	 * after the earlier checks have passed, so reaching it always sets isCheck to true.
	 */
	private boolean isCheckEmpty(String consignee, String address, String phoneNumber, String area) {
		boolean isCheck = false;
		if (consignee.equals("")) {
			showToast("请填写收件人");
		} else if (area.equals("")) {
			showToast("请选择所在地区");
		} else if (address.equals("")) {
			showToast("请填写详细地址");
		} else if (phoneNumber.equals("")) {
			showToast("请填写联系电话");
		} else if (!consignee.equals("") && !address.equals("") && !phoneNumber.equals("")) {
			isCheck = true;
		}
		return isCheck;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate, so onEvent is not called on a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
