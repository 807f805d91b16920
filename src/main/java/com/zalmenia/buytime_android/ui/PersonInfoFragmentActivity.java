/*
 * Shows the logged-in user's profile (icon, display name, gender, address, phone) loaded from the
 * server. Icon and gender are changed here, while name, address and phone edits open other
 * screens. The icon path runs gallery pick, then onActivityResult, then convertUri/saveBitmap to a
 * local PNG, then the crop activity, then onActivityResult again, then sendUserIcon. Successful
 * uploads post an EventBean tagged EVENT_BUS_TAG through EventBus. onEvent, registered in onCreate
 * and unregistered in onDestroy, answers it by calling initDatas to refetch the profile.
 */
package com.zalmenia.buytime_android.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.GenderAdapter;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.utils.ImageHttp;
import com.zalmenia.buytime_android.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonInfoFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Any EventBean posted with this tag makes a live instance reload the profile through onEvent.
	 */
	public static final String EVENT_BUS_TAG = "PersonInfoUpDate";
	private static final String TAG = "PersonInfoFragmentActivity";
	/**
	 * Request codes let onActivityResult tell the gallery result apart from the crop result.
	 */
	private static final int CROP_REQUEST_CODE = 3;// 裁剪
	private static final int GALLERY_REQUEST_CODE = 2;// 相册
	/**
	 * Created once and reused for every gender dialog.
	 */
	private AlertDialog.Builder builder;
	/**
	 * Holds the latest gender dialog so the item click can dismiss it.
	 */
	private AlertDialog mAlertDialog;
	private RelativeLayout mNick_name, mUserPhone;
	private LinearLayout mUserAddress;
	private RequestQueue mRequestQueue;
	private SharedPreferences mPreferences;
	private RelativeLayout rlUserIcon;
	private AppContext mAppContext;
	private RelativeLayout rlSelectGender;

	// 用户信息
	private TextView mNickName, mAddress, mGender, mPhone;

	private ImageView mUserIcon;
	/**
	 * Gender from the last successful load, handed to GenderAdapter with the options.
	 */
	private String mGenderStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info_layout);
		// Registering before initDatas means a reload event can be received from the first request
		// on.
		EventBus.getDefault().register(this);
		mAppContext = (AppContext) getApplicationContext();
		// The queue must exist before initDatas adds its request, and initView must run first
		// because the response writes into those views.
		mRequestQueue = mAppContext.getRequestQueue();

		appCommonedBack();
		setTitleAndRightShare(getString(R.string.person_info), false);
		initView();
		initDatas();
	}

	private void initView() {
		mUserIcon = (ImageView) findViewById(R.id.ivPersonInfoUserIcon);
		mNickName = (TextView) findViewById(R.id.tvPersonInfoNickName);
		mAddress = (TextView) findViewById(R.id.tvUserInfoAddress);
		mGender = (TextView) findViewById(R.id.tvUserInfoGender);
		mPhone = (TextView) findViewById(R.id.tvUserInfoPhone);
		mUserAddress = (LinearLayout) findViewById(R.id.llUserAddress);
		mUserAddress.setOnClickListener(this);
		mNick_name = (RelativeLayout) findViewById(R.id.rlNick_name);
		mNick_name.setOnClickListener(this);
		mUserPhone = (RelativeLayout) findViewById(R.id.rlUserPhone);
		mUserPhone.setOnClickListener(this);
		rlUserIcon = (RelativeLayout) findViewById(R.id.rlUserIcon);
		rlUserIcon.setOnClickListener(this);

		rlSelectGender = (RelativeLayout) findViewById(R.id.rlSelectGender);
		rlSelectGender.setOnClickListener(this);
	}

	// 初始化个人资料
	private void initDatas() {
		showProgressDialog("加载数据中...");
		// mPreferences is assigned only here, and onClick reads it, so initDatas must run before
		// any click.
		mPreferences = getSharedPreferences("user", MODE_PRIVATE);
		// A missing userId gives an empty string, which is still appended to the URL.
		String _UserId = mPreferences.getString("userId", "");
		String url = "http://api.shop.example/api/User/index/token/YOUR_API_TOKEN/userId/" + _UserId;
		// 个人中心请求.
		JsonObjectRequest personIngfoRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							hidProgressDialog();
							// When CommonHttp rejects the response, the dialog is hidden but no
							// view changes and no message is shown.
							if (CommonHttp.isDataValid(response)) {
								JSONObject result = response.getJSONObject("result");
								// 用户头像
								ImageHttp.displayRoundImageView( result.getString("icon"), mUserIcon);
								// 用户昵称
								String userName = result.getString("user_name");
								String realName = result.getString("real_name");
								String s;
								// The display name prefers real_name and falls back to user_name.
								// For example, real_name "" and user_name "abc" shows "abc".
								if (realName.equals("")) {
									s = userName;
								}else{
									s = realName;
								}
								mNickName.setText(s);
								// 性别
								mGenderStr = result.getString("gender");
								mGender.setText(mGenderStr);
								// 地址
								mAddress.setText(result.getString("address"));
								// 手机号
								mPhone.setText(result.getString("mobile"));
							}
						} catch (Exception e) {
							// A missing key throws here, leaving fields set before it updated and
							// later ones unchanged.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The progress dialog is hidden on both the success and error paths.
						hidProgressDialog();
						showToast("网络出错 ， 请重试!");
					}
				});
		mRequestQueue.add(personIngfoRequest);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves all branches, and only the branch that runs fills it.
		Intent _Intent = new Intent();
		switch (v.getId()) {
		case R.id.rlUserIcon:
			// Every edit branch except gender checks login and otherwise opens the login screen.
			if (mAppContext.isUserLoging()) {
				uploadUserIcon();
			} else {
				_Intent.setClass(this, LoginAndRegisterFragmentActivity.class);
				startActivity(_Intent);
			}

			break;
		case R.id.rlNick_name:
			// 修改昵称
			if (mAppContext.isUserLoging()) {
				Bundle _Bundle = new Bundle();
				_Bundle.putString("userId", mPreferences.getString("userId", ""));
				// Passes the currently shown name, trimmed, to the editor screen.
				_Bundle.putString("nickName", mNickName.getText().toString().trim());
				openNewActivity(UserInfoNickNameActivity.class, _Bundle);
			} else {
				_Intent.setClass(this, LoginAndRegisterFragmentActivity.class);
				startActivity(_Intent);
			}
			break;
		
		case R.id.llUserAddress:
			// 用户管理地址
			if (mAppContext.isUserLoging()) {
				Bundle _Bundle = new Bundle();
				_Bundle.putString("userId", mPreferences.getString("userId", ""));
				// Adds a "myCenter" marker extra alongside the userId for the address screen.
				_Bundle.putString("myCenter", "myCenter");
				_Intent.putExtras(_Bundle);
				_Intent.setClass(this, UserAddressFragmentActivity.class);
				startActivity(_Intent);
			} else {
				_Intent.setClass(this, LoginAndRegisterFragmentActivity.class);
				startActivity(_Intent);
			}
			
			break;
			
		case R.id.rlSelectGender:
			// The gender dialog opens only when Utils.isFastClick returns false, and it has no
			// login check.
			if(!Utils.isFastClick()) {
				selectUserGender();
			}
			break;
		case R.id.rlUserPhone:
			// 修改手机号
			if (mAppContext.isUserLoging()) {
				Bundle _Bundle = new Bundle();
				_Bundle.putString("userId", mPreferences.getString("userId", ""));
				_Bundle.putString("userPhone", mPhone.getText().toString().trim());
				openNewActivity(UserInfoPhoneActivity.class, _Bundle);
			} else {
				_Intent.setClass(this, LoginAndRegisterFragmentActivity.class);
				startActivity(_Intent);
			}
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * 上传头像，打开相册
	 * <p/>
	 * 
	 */
	private void uploadUserIcon() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		startActivityForResult(intent, GALLERY_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GALLERY_REQUEST_CODE) {
			// 相册返回
			if (data != null) {
				Uri uri = data.getData();
				// 这样才能真正的获取到图片文件
				uri = convertUri(uri);
				startImageZoom(uri);
			}

		} else if (requestCode == CROP_REQUEST_CODE) {
			// 裁剪返回
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The cropped bitmap sits in the "data" extra because startImageZoom set
					// return-data to true.
					Bitmap bm = bundle.getParcelable("data");
					sendUserIcon(bm);
					
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// content类型的
	private Uri convertUri(Uri uri) {
		try {
			// Decodes the whole picked image into memory. Any exception returns null.
			InputStream is = getContentResolver().openInputStream(uri);
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			return saveBitmap(bm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** * 保存方法 */
	private Uri saveBitmap(Bitmap bitmap) {
		// Creates only the single buytime directory under external storage, when absent.
		File f = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/buytime");
		if (!f.exists()) {
			f.mkdir();
		}
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/buytime/user_icon.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
			out.flush();
			out.close();
			// A file Uri pointing at the saved PNG is what startImageZoom hands to the crop
			// action.
			return Uri.fromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 启动裁剪....
	 * <p/>
	 * 
	 * @param uri
	 */
	private void startImageZoom(Uri uri) {
		Log.i(TAG, "启动裁剪.................................");
		// Asks a crop activity for a 100 by 100 result. The outcome returns with
		// CROP_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 0.5f);
		intent.putExtra("aspectY", 0.5f);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("noFaceDetection", true);
		// Makes the crop activity return the bitmap inline instead of writing a file.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	/**
	 * 发送头像到服务器
	 * <p/>
	 * 
	 * @param bitmap
	 */
	private void sendUserIcon(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The bitmap becomes PNG bytes, then a Base64 string (DEFAULT flags) sent as the "icon"
		// form field.
		bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		byte[] buffer = baos.toByteArray();
		Log.i(TAG, "上传时图片的大小---------" + buffer.length);
		String icon = new String(Base64.encode(buffer, Base64.DEFAULT));
		String url = "http://api.shop.example/api/User/uploadImage/token/YOUR_API_TOKEN";
		Map<String, String> hash = new HashMap<String, String>();
		// Reads userId through AppContext.getSharedPreferences("user") rather than mPreferences.
		hash.put("userId", mAppContext.getSharedPreferences("user").getString(
				"userId", ""));
		hash.put("icon", icon);
		Request<JSONObject> userIconRequest = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						try {
							Log.i(TAG, "上传图片-=-=====" + response.toString());
							if(CommonHttp.isDataValid(response)) {
								// Success posts two events: UPDATE_USER_ICON for other
								// subscribers, then EVENT_BUS_TAG, which makes this screen reload
								// and redraw the round icon.
								EventBean personCenterBean = new EventBean();
								personCenterBean.setTag("UPDATE_USER_ICON");
								EventBus.getDefault().post(personCenterBean);
								// 刷新个人资料
								EventBean eventBean = new EventBean();
								eventBean.setTag(EVENT_BUS_TAG);
								EventBus.getDefault().post(eventBean);
								
								showToast("上传图片成功!");
							} else {
								// A server rejection shows a failure toast, while a network error
								// goes to the ErrorListener below.
								showToast("上传文件失败!");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, error.toString());
						showToast("网络连接错误!");
					}
				}, hash);

		mRequestQueue.add(userIconRequest);
	}

	/**
	 * 弹出性别选择框
	 */
	private void selectUserGender() {
		// The two fixed option strings are exactly what sendUserGender posts as the gender value.
		List<String> genderList = new ArrayList<String>();
		genderList.add("男");
		genderList.add("女");

		if (builder == null) {
			builder = new AlertDialog.Builder(this);
		}
		// Each call inflates a fresh view and creates a new dialog from the shared builder.
		View rootView = LayoutInflater.from(this).inflate(
				R.layout.select_gender_layout, null);
		ListView lvGenderList = (ListView) rootView
				.findViewById(R.id.lvGenderList);
		lvGenderList.setAdapter(new GenderAdapter(this, genderList, mGenderStr));
		lvGenderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter item is the String from genderList, so the tapped label is sent
				// as-is.
				String sex = (String) parent.getItemAtPosition(position);
				sendUserGender(sex);
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
				}
			}
		});

		mAlertDialog = builder.create();
		mAlertDialog.show();
		// Called after show(), this replaces the dialog's whole content with the inflated list.
		mAlertDialog.setContentView(rootView);
	}

	/**
	 * 发送性别到服务器
	 * <p/>
	 * 
	 * @param sex
	 */
	private void sendUserGender(String sex) {
		Map<String, String> hash = new HashMap<String, String>();
		hash.put("userId", mAppContext.getSharedPreferences("user").getString(
				"userId", ""));
		hash.put("gender", sex);
		// On success the profile reload through EVENT_BUS_TAG shows the new gender, and no toast
		// is shown. Exceptions in parsing are swallowed.
		Request<JSONObject> gendeRequest = new NormalPostRequest(
				"https://api.shop.example/api/User/editorUserInfo/token/YOUR_API_TOKEN",
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						try {
							Log.i(TAG, "个人资料=======" + response.toString());
							if (CommonHttp.isDataValid(response)) {
								EventBean eventBean = new EventBean();
								eventBean.setTag(EVENT_BUS_TAG);
								EventBus.getDefault().post(eventBean);
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("网络错误!");
					}
				}, hash);
		mRequestQueue.add(gendeRequest);
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops EventBus from delivering reload events to a destroyed activity.
		EventBus.getDefault().unregister(this);
		// Cancels queued Volley requests whose tag equals this activity.
		mRequestQueue.cancelAll(this);
		super.onDestroy();
	}

	/**
	 * greenrobot EventBus finds this handler by its onEvent name and runs it on the posting
	 * thread. Here that is the Volley response callback.
	 */
	public void onEvent(EventBean eventBean) {
		// Other tags, such as UPDATE_USER_ICON, are ignored, and only EVENT_BUS_TAG triggers a
		// fresh GET.
		if (eventBean.getTag().equals(EVENT_BUS_TAG)) {
			initDatas();
		}
	}

}
