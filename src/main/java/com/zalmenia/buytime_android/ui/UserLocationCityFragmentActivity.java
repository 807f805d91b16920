/*
 * Lets the user pick a city either from the current location or from an alphabetically indexed
 * list, then saves the choice in the "user" preferences and broadcasts it. onCreate builds the
 * location client and its listener, then runs initView, initDatas and initLocation in that order.
 * initDatas reads city entries from a JSON file through FileUtils and sorts them so the
 * fast-scroll index groups them by letter. The listener sets mIsLocationOk and the current-city
 * label, and the current-city row reads both when tapped. Either choice posts a MainActivity
 * EventBean and a TaskListPageLocation event with area 全部, then closes the screen.
 */
package com.zalmenia.buytime_android.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.UserLocationCityListAdapter;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.ListPageEventBean;
import com.zalmenia.buytime_android.utils.FileUtils;
import com.zalmenia.buytime_android.widget.IndexableListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择城市
 */
public class UserLocationCityFragmentActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "UserLocationAreaFragmentActivity";
	private RelativeLayout rlCurrentCity;
	private TextView tvCurrentCityName;
	private AppContext mAppContext;

	private IndexableListView lvSelectCities;

	/**
	 * Sorted strings of an uppercase acronym followed by a city name, as shown in the list; null
	 * when the cities JSON could not be read.
	 */
	private List<String> citiesModels;
	private FileUtils mFileUtils;
	private LocationClient mLocationClient;

	private BaiduMapLocationListener mLocationListener = new BaiduMapLocationListener();
	/**
	 * Set only by an accepted fix; until then, tapping the current-city row starts location again
	 * instead of selecting.
	 */
	private boolean mIsLocationOk = false;

	/**
	 * Receives fixes from the client started in initLocation; a fix counts only if isLocationOK
	 * accepts its type.
	 */
	private class BaiduMapLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (isLocationOK(location)) {
				mIsLocationOk = true;
				tvCurrentCityName.setText(location.getCity());
				Log.i(TAG,
						"定位结果---------" + location.getProvince() + "----"
								+ location.getCity() + "---"
								 + location.getDistrict() + "----" + location.getStreet());

				// On an accepted fix, city, province, district and street are written to the
				// "user" preferences together in one commit.
				SharedPreferences.Editor _Editor = mAppContext.getSharedPreferences("user").edit();
				// 缓存地区之前获取原来缓存的地区
				String _CurrentArea = mAppContext.getSharedPreferences("user").getString("city", "");
				_Editor.putString("city", location.getCity());
				_Editor.putString("province", location.getProvince());
				_Editor.putString("district", location.getDistrict());
				_Editor.putString("street", location.getStreet());

				_Editor.commit();

			} else {
				tvCurrentCityName.setText("定位失败！");
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_location_city_layout);

		appCommonedBack();
		setTitleAndRightShare("地区", false);

		mFileUtils = new FileUtils(this);
		mAppContext = (AppContext) getApplicationContext();
		mLocationClient = new LocationClient(getApplicationContext());
		// The listener is registered before initLocation starts the client, so the first result
		// already has a receiver.
		mLocationClient.registerLocationListener(mLocationListener);

		// initView must run first because initDatas writes to tvCurrentCityName and to the list
		// view that initView looks up.
		initView();
		initDatas();
		initLocation();
	}

	private void initView() {
		lvSelectCities = (IndexableListView) findViewById(R.id.lvSelectCities);
		tvCurrentCityName = (TextView) findViewById(R.id.tvCurrentCityName);
		rlCurrentCity = (RelativeLayout) findViewById(R.id.rlCurrentCity);

		lvSelectCities.setFastScrollEnabled(true);
		lvSelectCities.setOnItemClickListener(this);

		rlCurrentCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label text is used as the city; it holds a city name only once a fix has
				// been accepted.
				if (mIsLocationOk) {
					mAppContext.getSharedPreferences("user")
							.edit()
							.putString("city",
									tvCurrentCityName.getText().toString()
											.trim()).commit();
					EventBean _EventBean = new EventBean();
					_EventBean.setTag("MainActivity");
					EventBus.getDefault().post(_EventBean);
					
					String _TaskType = "全部";

					ListPageEventBean _PageEventBean = new ListPageEventBean();
					_PageEventBean.setTag("TaskListPageLocation");
					_PageEventBean.setArea(_TaskType);
					_PageEventBean.setCity(tvCurrentCityName.getText().toString().trim());

					EventBus.getDefault().post(_PageEventBean);

					AppManager.getAppManager().finishActivity();
				} else {
					// Without a fix, a tap retries location and shows the in-progress label again.
					initLocation();
					tvCurrentCityName.setText("正在定位...");
				}

			}
		});
	}

	private void initDatas() {
		tvCurrentCityName.setText("正在定位...");

		citiesModels = getCitiesDatas();
		if (citiesModels != null) {
			// Sorting on the uppercase acronym prefix puts the cities in letter order; for
			// example, an entry starting "BJ" sorts before one starting "SH".
			Collections.sort(citiesModels);
			lvSelectCities.setAdapter(new UserLocationCityListAdapter(this,
					citiesModels));
		}

	}

	private List<String> getCitiesDatas() {
		try {
			List<String> _ModelsList = new ArrayList<String>();

			// A missing file object, "data" array, "acronym" or "name" key throws, drops the whole
			// list and returns null, so initDatas then sets no adapter.
			JSONObject _MainObject = mFileUtils.getCitiesJsonObject();

			JSONArray _DataArray = _MainObject.getJSONArray("data");
			int _DataArraySize = _DataArray.length();

			for (int i = 0; i < _DataArraySize; i++) {
				JSONObject _NodeJsonObject = _DataArray.getJSONObject(i);

				// 城市简码大写 + 城市名
				_ModelsList.add(_NodeJsonObject.getString("acronym")
						.toUpperCase() + _NodeJsonObject.getString("name"));
			}
			return _ModelsList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String _CityName = (String) parent.getItemAtPosition(position);
		// Every ASCII letter is removed to strip the acronym, then 市 is appended; for example,
		// "BJ" followed by a name becomes that name plus 市.
		_CityName = _CityName.replaceAll("[A-Za-z]", "") + "市";

		// The stored area is cleared in its own commit before the new city is saved.
		mAppContext.getSharedPreferences("user").edit().putString("area", "")
				.commit();
		mAppContext.getSharedPreferences("user").edit()
				.putString("city", _CityName).commit();
		Log.i(TAG, "选择的市------------"+_CityName);
		
		EventBean _EventBean = new EventBean();
		_EventBean.setTag("MainActivity");
		EventBus.getDefault().post(_EventBean);
		AppManager.getAppManager().finishActivity();

		ListPageEventBean _PageEventBean = new ListPageEventBean();
		_PageEventBean.setTag("TaskListPageLocation");
		_PageEventBean.setArea("全部");
		_PageEventBean.setCity(_CityName);
		EventBus.getDefault().post(_PageEventBean);

	}

	/**
	 * 开启定位
	 */
	private void initLocation() {

		// Called from onCreate and again from the current-city row after a failed fix; each call
		// reapplies the options and calls start.
		LocationClientOption _LocationClientOption = new LocationClientOption();
		_LocationClientOption
				.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式 高精度
		_LocationClientOption.setScanSpan(0);// 设置发起定位请求的时间间隔 小于1S表示只定位一次
		_LocationClientOption.setIsNeedAddress(true);// 设置需要地址信息
		_LocationClientOption.setOpenGps(true);// 设置使用gps
		_LocationClientOption.setIsNeedLocationDescribe(true);// 设置需要位置语义化结果，可以在BDLocation
																// .getLocationDescribe里得到
		_LocationClientOption.setIsNeedLocationPoiList(true);// 设置需要POI结果，可以在BDLocation
																// .getPoiList里得到
		_LocationClientOption.setIgnoreKillProcess(false);
		_LocationClientOption.SetIgnoreCacheException(false);
		_LocationClientOption.setEnableSimulateGps(false);
		mLocationClient.setLocOption(_LocationClientOption);

		mLocationClient.start();
	}

	/**
	 * 判断定位是否成功
	 * 
	 * @param bdLocation
	 * @return
	 */
	private boolean isLocationOK(BDLocation bdLocation) {
		// 161 网络定位结果
		// 61 GPS定位结果
		// 66 离线定位结果
		boolean _IsNetWorkLocation = bdLocation.getLocType() == BDLocation.TypeNetWorkLocation;
		// Any location type other than network, GPS or offline makes this return false.
		boolean _IsGPSLocation = bdLocation.getLocType() == BDLocation.TypeGpsLocation;
		boolean _IsOfflineLocation = bdLocation.getLocType() == BDLocation.TypeOffLineLocation;

		return _IsNetWorkLocation || _IsGPSLocation || _IsOfflineLocation;
	}

	/**
	 * 停止定位服务
	 */
	@Override
	protected void onDestroy() {
		// Stopping the client here ends location updates before the views the listener writes to
		// are destroyed.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}
}
