/*
 * Hosts the app's four-tab home screen: a ViewPager of home, message, task-order and
 * personal-center fragments, driven by a bottom bar, plus a city label that opens an area-picker
 * popup. On create it wires the IM client and its listeners, starts a one-shot location request
 * whose result is saved to the "user" preferences, builds the views and pager, and binds clicks.
 * Tab changes are broadcast as EventBean posts tagged with the page index. Incoming EventBean
 * posts refresh the city label, rebuild the pager after a login-state change, or start a polling
 * pass that reloads conversation partners' profiles into UserInfoDao. Profiles fetched over HTTP
 * are stored in the DAO and served to the IM kit through a user-info provider, and initIm sets
 * mPreferences, which initViewPager and updateViewPager read afterwards.
 */
package com.zalmenia.buytime_android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.MainFragmentPagerAdapter;
import com.zalmenia.buytime_android.adapter.MainSelectCityAreaGridAdapter;
import com.zalmenia.buytime_android.db.UserInfoDao;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.ListPageEventBean;
import com.zalmenia.buytime_android.model.UserInfo;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.utils.FileUtils;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RCloudContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用程序首页
 * 
 */
@SuppressLint("CommitTransaction")
public class MainActivity extends BaseFragmentActivity {
	/**
	 * Log tag for every Log call in this activity.
	 */
	private static final String TAG = "MainActivity";

	/**
	 * EventBean tag that makes onEvent reload the city label through initDatas.
	 */
	public static final String EVENT_BUS_TAG = "MainActivity";

	/**
	 * EventBean tag that makes onEvent reconnect IM and rebuild the pager; this activity also
	 * posts it itself when the account is kicked offline.
	 */
	public static final String EVENT_BUS_ALL_UPDATE_TAG = "MainActivityUpdateAll";

	/**
	 * EventBean tag that makes onEvent start the conversation-profile polling in
	 * updateRongYunImConversationList.
	 */
	public static final String EVENT_BUS_UPDATE_IM = "UPDATE_RONGYUN_IM";

	/**
	 * Pager holding the four fragments; both the bottom buttons and swiping select its pages.
	 */
	private ViewPager mViewPager;

	// APP home default page
	private FragmentManager mFragmentManager;
	private Fragment mHomePage;
	/**
	 * Page list in adapter order home, message, task order, person center, so indexes 0 to 3 match
	 * BottomButtonClick and cutoverMenuTextColor; updateViewPager clears and refills it.
	 */
	private ArrayList<Fragment> mFragmentLists = new ArrayList<Fragment>();
	/**
	 * Either the IM conversation list, when a userToken is stored, or MessagePageFragment;
	 * updateViewPager detaches and removes the old instance before replacing it.
	 */
	private Fragment mMessagePage;
	private Fragment mOderFragmentPage;
	private Fragment mPersonCenterPage;

	// app search button
	private ImageView mAppSreachButton;

	// location city text button
	private TextView mLocationCity;

	// menu slide line image
	private ImageView mMenuSlideLineImageView;

	// app bottom bar
	private LinearLayout mHomePageButton;
	private LinearLayout mMessagePageButton;
	private LinearLayout mTaskListPageButton;
	private LinearLayout mPersonCenterPageButton;

	// app public service
	private AppContext mAppContext;

	// the button image
	private ImageView mIvAppBottomHome;

	private ImageView mIvBottomMessage;

	private ImageView mIvBottomTaskList;

	private ImageView mIvBottomPersonCenter;

	// the button text
	private TextView mTvAppBottomHome;

	private TextView mTvBottomMessage;

	private TextView mTvBottomTaskList;

	private TextView mTvBottomPersonCenter;

	// APP slide
	private int mOffset = 0;// 动画图片偏移量

	/**
	 * Set to the selected page index in onPageSelected.
	 */
	private int mCurrIndex = 0;// 当前页卡编号

	private int mBmpW;// 动画图片宽度

	// 定位服务
	private LocationClient mLocationClient;

	/**
	 * Volley queue shared through AppContext; getUserInfoHandle adds the profile lookups to it.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * Registered with mLocationClient in onCreate before the client is started, so the first fix
	 * is not missed.
	 */
	private BaiduMapLocationListener mLocationListener = new BaiduMapLocationListener();

	/**
	 * Local table of user profiles (id, display name, icon). Lookups add to it, the polling loop
	 * empties it each pass, and the provider and refreshCurrentUserInfo read it.
	 */
	private UserInfoDao mUserInfoDao;

	/**
	 * Ids whose user lookup failed (an error code such as 404, or no answer) during the current
	 * pass of updateRongYunImConversationList; written on the main thread, read by its worker.
	 */
	private final Set<String> mFailedUserIds = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Created with the activity on the main thread, so message 2 sent from the polling worker is
	 * handled on the main thread, where the pager can be rebuilt.
	 */
	private UpDateRongYunImHandler mUpDateRongYunImHandler = new UpDateRongYunImHandler();

	// read file utils
	private FileUtils mFileUtils;

	/**
	 * Kept as a field because the area loader's onPostExecute shows it when no area list could be
	 * built; it is reassigned each time the popup opens.
	 */
	private TextView tvIsCityArea;

	// 用户信息存储
	private SharedPreferences mPreferences;

	// OnCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: setRongImListener calls initIm, which assigns mPreferences, and
		// initViewPager reads mPreferences, so listener setup must come first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Cast requires the application class to be AppContext.
		mAppContext = (AppContext) getApplication();
		// 初始化定位服务
		mLocationClient = new LocationClient(getApplicationContext());
		// The listener is attached before initLocation starts the client.
		mLocationClient.registerLocationListener(mLocationListener);
		mRequestQueue = mAppContext.getRequestQueue();
		mFileUtils = new FileUtils(this);
		// Must be balanced by the unregister in onDestroy; from here on onEvent also receives this
		// activity's own tab-index posts.
		EventBus.getDefault().register(this);
		mUserInfoDao = new UserInfoDao(mAppContext);
		mFragmentManager = getSupportFragmentManager();
		setRongImListener();
		// The fix arrives asynchronously, so initDatas below shows the previously saved city, or
		// the default one on first launch.
		initLocation();
		// 初始化
		initView();
		// Runs after initView because it writes into mLocationCity.
		initDatas();
		initViewPager();
		// 事件绑定
		bindListener();
		// Umeng APP Update
		UmengUpdateAgent.update(this);
	}

	/**
	 * Runs initIm first, so init and connect are requested and mPreferences is set; most of the
	 * remaining steps only install listeners when RongIM.getInstance() is non-null.
	 * UpDateRongYunImHandler calls this again from a worker thread.
	 */
	private void setRongImListener() {
		// 初始化融云IM
		initIm();
		// 是否连接融云
		rongImConnnectionStatus();
		// 获取融云会话列表用户信息
		getRongImUserData();
		// 更新融云会话列表用户信息
		updateRongImUserInfo();
		// 刷新当前用户信息
		refreshCurrentUserInfo();
		// 融云会话列表用户头像点击侦听
		RongImConversationUserIconListener();
		// 融云接收到消息监听
		rongYunOnReceiveMessageListener();
		// 融云消息发送侦听器
		setSendMessageListener();
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// Reads the city stored by the location listener, or the default city string when none is
		// saved yet; it runs again on EVENT_BUS_TAG.
		mLocationCity.setText(mAppContext.getSharedPreferences("user")
				.getString("city", "深圳市"));
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mHomePageButton = (LinearLayout) findViewById(R.id.llHomePage);
		// 消息页面按钮
		mMessagePageButton = (LinearLayout) findViewById(R.id.llMessagePage);
		mTaskListPageButton = (LinearLayout) findViewById(R.id.llTaskListPage);
		mPersonCenterPageButton = (LinearLayout) findViewById(R.id.llPersonCenterPage);

		mIvAppBottomHome = (ImageView) findViewById(R.id.ivAppBottomHome);
		mIvBottomMessage = (ImageView) findViewById(R.id.ivBottomMessage);
		mIvBottomTaskList = (ImageView) findViewById(R.id.ivBottomTaskList);
		mIvBottomPersonCenter = (ImageView) findViewById(R.id.ivBottomPersonCenter);

		mTvAppBottomHome = (TextView) findViewById(R.id.tvAppBottomHome);
		mTvBottomMessage = (TextView) findViewById(R.id.tvBottomMessage);
		mTvBottomTaskList = (TextView) findViewById(R.id.tvBottomTaskList);
		mTvBottomPersonCenter = (TextView) findViewById(R.id.tvBottomPresonCenter);

		// app sreach
		mAppSreachButton = (ImageView) findViewById(R.id.btnAppSreach);
		// location city text button
		mLocationCity = (TextView) findViewById(R.id.btnLocationCity);
		// fragment viewpager
		mViewPager = (ViewPager) findViewById(R.id.vpAppMainContent);
	}

	/**
	 * 初始化ViewPager数据
	 */
	private void initViewPager() {
		// A stored userToken means the user is logged in, so the message tab shows IM
		// conversations instead of the login page.
		if (mPreferences.contains("userToken")) {
			// 融云消息列表
			mMessagePage = new ConversationListFragment();
		} else {
			// 用户登陆
			mMessagePage = new MessagePageFragment();
		}
		mHomePage = new AppHomePageFragmentActivity();
		mOderFragmentPage = new TaskOrderFragmentPage();
		mPersonCenterPage = new PersonCenterPageFragment();
		mFragmentLists.add(mHomePage);
		mFragmentLists.add(mMessagePage);
		mFragmentLists.add(mOderFragmentPage);
		mFragmentLists.add(mPersonCenterPage);
		mViewPager.setAdapter(new MainFragmentPagerAdapter(mFragmentManager,
				mFragmentLists));
		mViewPager.setCurrentItem(0);
		// With four pages a limit of 3 keeps every page alive, so switching tabs does not recreate
		// fragments.
		mViewPager.setOffscreenPageLimit(3);
		// 默认设置首页颜色
		resetMenuTextStatus();
		cutoverMenuTextColor(0);
	}

	/**
	 * 主页绑定事件
	 */
	private void bindListener() {
		// Each button carries the page index it selects, 0 to 3, matching the order of
		// mFragmentLists.
		mHomePageButton.setOnClickListener(new BottomButtonClick(0));
		mMessagePageButton.setOnClickListener(new BottomButtonClick(1));
		mTaskListPageButton.setOnClickListener(new BottomButtonClick(2));
		mPersonCenterPageButton.setOnClickListener(new BottomButtonClick(3));
		// Opens the search screen.
		mAppSreachButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openNewActivity(AppSreachFragmentActivity.class);
			}
		});

		mLocationCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is anchored below the tapped city label.
				selectAreaPopupWindow(v);
			}
		});

		// 页面切换事件监听器
		mViewPager.setOnPageChangeListener(new MainPagerOnChangeListener());
	}

	/**
	 * App 菜单重置文本

	 */
	private void resetMenuTextStatus() {
		// Resets all four labels to the inactive grey and all four icons to their plain drawables.
		mTvAppBottomHome.setTextColor(Color.parseColor("#9D9E9E"));
		mTvBottomMessage.setTextColor(Color.parseColor("#9D9E9E"));
		mTvBottomTaskList.setTextColor(Color.parseColor("#9D9E9E"));
		mTvBottomPersonCenter.setTextColor(Color.parseColor("#9D9E9E"));

		mIvAppBottomHome.setImageResource(R.drawable.home);
		mIvBottomMessage.setImageResource(R.drawable.message);
		mIvBottomTaskList.setImageResource(R.drawable.task);
		mIvBottomPersonCenter.setImageResource(R.drawable.user);
	}

	/**
	 * 切换菜单文本颜色

	 */
	private void cutoverMenuTextColor(int index) {
		// An index outside 0 to 3 matches no case, leaving every tab grey.
		switch (index) {
		case 0:
			mTvAppBottomHome.setTextColor(Color.parseColor("#3AB3DC"));
			mIvAppBottomHome.setImageResource(R.drawable.home_cur);
			break;
		case 1:
			mTvBottomMessage.setTextColor(Color.parseColor("#3AB3DC"));
			mIvBottomMessage.setImageResource(R.drawable.message_cur);
			break;
		case 2:
			mTvBottomTaskList.setTextColor(Color.parseColor("#3AB3DC"));
			mIvBottomTaskList.setImageResource(R.drawable.task_cur);
			break;
		case 3:
			mTvBottomPersonCenter.setTextColor(Color.parseColor("#3AB3DC"));
			mIvBottomPersonCenter.setImageResource(R.drawable.user_cur);
			break;
		}
	}

	/**
	 * 底部按钮点击事件

	 */
	private class BottomButtonClick implements View.OnClickListener {
		/**
		 * Page index this button selects.
		 */
		private int index = 0;

		public BottomButtonClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Jumps to the page with no scroll animation, then repaints the bar.
			mViewPager.setCurrentItem(index, false);
			resetMenuTextStatus();
			cutoverMenuTextColor(index);
			// Broadcasts the index as the tag; for example, tapping the task tab posts "2".
			EventBean eventBean = new EventBean();
			eventBean.setTag(String.valueOf(index));
			EventBus.getDefault().post(eventBean);
		}
	}

	/**
	 * 页卡改变事件监听器

	 */
	private class MainPagerOnChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed once when the listener is constructed, from the offsets as they are then.
		 */
		int one = mOffset * 2 + mBmpW;// 页卡偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// 重置颜色
			resetMenuTextStatus();
			// Records the page reached by swiping or by setCurrentItem.
			mCurrIndex = arg0;
			cutoverMenuTextColor(arg0);
			EventBean eventBean = new EventBean();
			eventBean.setTag(String.valueOf(arg0));
			// Posts the same index tag as a button tap, so subscribers see swipes and taps alike.
			EventBus.getDefault().post(eventBean);
		}
	}

	/**
	 * 界面销毁

	 */
	@Override
	protected void onDestroy() {
		// 取消 EventBus注册
		EventBus.getDefault().unregister(this);
		// 销毁定位服务
		if (mLocationClient != null) {
			// Stops location updates; EventBus is unregistered first so no events reach a
			// destroyed activity.
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * 初始化定位参数

	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		int span = 0;// 定位频次
		option.setScanSpan(span);// 0即仅定位一次
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setIsNeedLocationDescribe(true);// 需要位置语义化结果
		option.setIsNeedLocationPoiList(true);// 需要POI结果
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
		// Starts the single location request; the result goes to BaiduMapLocationListener.
		mLocationClient.start();
	}

	/**
	 * 定位服务回调接口

	 */
	private class BaiduMapLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (isLocationOK(location)) {
				// Writes into the same "user" preferences that initDatas and the area loader read;
				// the label shows the new city the next time initDatas runs.
				SharedPreferences.Editor mEditor = mAppContext
						.getSharedPreferences("user").edit();// 获取编辑器
				mEditor.putString("province", location.getProvince());// 省
				mEditor.putString("city", location.getCity()); // 城市
				mEditor.putString("district", location.getDistrict());// 当前区
				mEditor.putString("street", location.getStreet()); // 当前街
				// commit writes synchronously on the listener's thread.
				mEditor.commit();// 提交修改
			}
		}
	}

	/**
	 * 判断定位是否成功

	 */
	private boolean isLocationOK(BDLocation location) {
		// GPS 定位成功
		boolean isGPSLocationOK = location.getLocType() == BDLocation.TypeGpsLocation;
		// 网络定位成功
		boolean isNetWorkLocationOK = location.getLocType() == BDLocation.TypeNetWorkLocation;
		// 离线定位 返回码66
		boolean isOfflineLocationOK = location.getLocType() == BDLocation.TypeOffLineLocation;
		// Only GPS, network and offline fixes count; any other type, error codes included, is
		// ignored and nothing is saved.
		return isGPSLocationOK || isNetWorkLocationOK || isOfflineLocationOK;
	}

	/**
	 * 
	 * 城市选择弹出框 
	 */
	private void selectAreaPopupWindow(View view) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.main_top_select_area_layout, null);
		GridView gvAreaGrid = (GridView) contentView
				.findViewById(R.id.gvLocationArea);
		RelativeLayout rlSwitchAreaList = (RelativeLayout) contentView
				.findViewById(R.id.rlSwitchAreaList);
		LinearLayout llAreaSelectBlock = (LinearLayout) contentView
				.findViewById(R.id.llAreaSelectBlock);
		// 城市列表地址加载进度
		final ProgressBar pbAreaLoading = (ProgressBar) contentView
				.findViewById(R.id.pbAreaLoading);
		// 当前位置显示
		TextView tvCurrentCityName = (TextView) contentView
				.findViewById(R.id.tvCurrentCityName);
		// 当前城市无区域数据时的提示
		tvIsCityArea = (TextView) contentView.findViewById(R.id.tvIsCityArea);

		// Header showing the stored city, with the same default as initDatas.
		tvCurrentCityName.setText("当前城市 : "
				+ mAppContext.getSharedPreferences("user").getString("city",
						"深圳市"));
		// 获取城市列表数据
		setAreaDatas(gvAreaGrid, pbAreaLoading);
		// 设置PopupWindow的View
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_window_bg)); 
		popupWindow.setTouchable(true);

		// Full-screen, focusable popup shown below the city label; the area list fills in later
		// when the async loader finishes.
		popupWindow.showAsDropDown(view);
		// 城市区域列表 点击事件
		gvAreaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid items are Strings; position 0 is the fixed first entry that setAreaDatas
				// adds ahead of the city's areas.
				String cityArea = (String) parent.getItemAtPosition(position);
				// 设置文本显示
				mLocationCity.setText(mAppContext
						.getSharedPreferences("user").getString("city", "深圳市")
						+ "-" + cityArea);
				// task List page Event post
				ListPageEventBean oListPageEventBean = new ListPageEventBean();
				// Tag the task-list page listens for; the event carries both the stored city and
				// the chosen area.
				oListPageEventBean.setTag("TaskListPageLocation");
				oListPageEventBean.setCity(mAppContext
						.getSharedPreferences("user").getString("city", "深圳市"));
				oListPageEventBean.setArea(cityArea);
				// The label now reads "city-area", and the popup is dismissed right after the
				// post.
				EventBus.getDefault().post(oListPageEventBean);
				popupWindow.dismiss();
			}

		});
		// 切换城市列表按钮 点击事件
		rlSwitchAreaList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changing the city itself happens in a separate activity; this popup only picks
				// an area.
				openNewActivity(UserLocationCityFragmentActivity.class);
				popupWindow.dismiss();
			}
		});
		// 弹出窗外部点击事件
		llAreaSelectBlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the block around the grid closes the popup without changing the
				// selection.
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 获取区域的集合 并解析json数据赋值

	 * 
	 */
	private void setAreaDatas(final GridView areaGrid,
			final ProgressBar pbAreaLoading) {
		// Reads and parses the areas file off the main thread; the callbacks update the popup's
		// views on the main thread.
		AsyncTask<Void, Void, List<String>> asyncTask = new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				List<String> areas = null;
				try {
					areas = new ArrayList<String>();
					// Fixed first entry placed ahead of the city's areas.
					areas.add("全部");
					// 获取关于城市信息的json对象
					JSONObject _JsonObject = mFileUtils.getAreasJsonObject();
					// 根据用户当前位置动态获取城市
					String city = mAppContext.getSharedPreferences("user")
							.getString("city", "深圳市");
					// 获得某个城市的json对象分区数据
					JSONArray _JsonArray = _JsonObject.getJSONArray(city);
					// Areas are the JSON array stored under the current city's name; for example,
					// a city with 6 areas yields a list of 7 entries.
					int _JsonArraySize = _JsonArray.length();
					for (int j = 0; j < _JsonArraySize; j++) {
						areas.add(_JsonArray.getString(j));
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, such as a missing city key or an unreadable file, is signalled
					// to onPostExecute as null.
					areas = null;
				}
				return areas;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pbAreaLoading.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(List<String> result) {
				// Non-null fills the grid; null hides the grid and shows the no-area notice
				// instead.
				if (result != null) {
					pbAreaLoading.setVisibility(View.GONE);
					areaGrid.setAdapter(new MainSelectCityAreaGridAdapter(
							MainActivity.this, result));
				} else {
					areaGrid.setVisibility(View.GONE);
					pbAreaLoading.setVisibility(View.GONE);
					tvIsCityArea.setVisibility(View.VISIBLE);
				}
				super.onPostExecute(result);
			}
		};
		// Started once each time the popup opens.
		asyncTask.execute();
	}

	/**
	 * EventBus注册事件
	 */
	public void onEvent(EventBean eventBean) {
		// Tags other than the three below fall through, including the "0" to "3" tab posts this
		// activity sends itself.
		if (eventBean.getTag().equals(EVENT_BUS_TAG)) {
			initDatas();
		} else if (eventBean.getTag().equals(EVENT_BUS_ALL_UPDATE_TAG)) {
			// 初始化融云IM
			initIm();
			// initIm runs first so mPreferences reflects the new login state before
			// updateViewPager picks the message page.
			updateViewPager();
		} else if (eventBean.getTag().equals(EVENT_BUS_UPDATE_IM)) {
			// Starts a background polling pass; it does not block the caller.
			updateRongYunImConversationList();
		}
	}

	/**
	 * 更新融云消息列表
	 */
	private void updateRongYunImConversationList() {
		// Runs on its own thread because the loop sleeps and polls.
		new Thread(new Runnable() {
			// 判断获取会话用户信息是否全部更新成功
			@Override
			public void run() {
				initIm();
				// Polls once a second until the user table holds exactly one record more than
				// there are conversations. The extra record is the current user's own, fetched by
				// getCurrentUserInfo. Example: 5 conversations exit the loop once 6 records are
				// stored.
				// A lookup that failed in the pass counts as a record, so the loop also ends when a
				// partner is unknown to the server or unreachable: 5 conversations with one failed
				// lookup exit once 5 records are stored.
				while (true) {
					// Each pass starts from an empty table and an empty failure set, so the counts
					// below cover only this pass.
					mUserInfoDao.delAllUserInfo();// 清除所有用户信息
					mFailedUserIds.clear();
					try {
						Thread.sleep(1000);
						// Without an IM instance the pass is skipped and retried after the next
						// sleep.
						if (RongIM.getInstance() == null) {
							continue;
						}
						// Lookups complete asynchronously, so the count below sees only answers
						// that arrived since this pass cleared the table.
						getRongImUserData();
						List<RongIMClient.Conversation> conveList = RongIM.getInstance()
								.getConversationList();
						// 融云 会话列表 以及用户信息
						int _ConveListSize = conveList.size();
						// 数据库中用户信息
						int userInfoDaoSize = mUserInfoDao.queryAllUserInfo()
								.size();
						Log.i(TAG, "会话列表数据大小---" + _ConveListSize + "----数据库用户信息大小"
								+ userInfoDaoSize);
						if (_ConveListSize == (userInfoDaoSize + mFailedUserIds.size() - 1)) {
							// Hands over to UpDateRongYunImHandler on the main thread, which
							// rebuilds listeners and the pager.
							mUpDateRongYunImHandler.sendEmptyMessage(2);
							break;
						}
					} catch (InterruptedException e) {
						// An interrupt is printed and the loop goes on.
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	/**
	 * 更新当前Viewpager布局
	 */
	private void updateViewPager() {
		// Emptied first, because the same list is refilled with fresh fragments below.
		mFragmentLists.clear();
		if (mMessagePage != null) {
			try {
				// Takes the old message fragment out of the fragment manager before a replacement
				// is created; commitAllowingStateLoss lets this commit even after state has been
				// saved, and any failure is only printed.
				FragmentTransaction ft = mFragmentManager.beginTransaction()
						.detach(mMessagePage)
						.remove(mMessagePage);
				ft.commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Picks the message page from the login state as it is now.
		if (mPreferences.contains("userToken")) {
			// 融云消息列表
			mMessagePage = new ConversationListFragment();
		} else {
			// 用户登陆
			mMessagePage = new MessagePageFragment();
		}
		mHomePage = new AppHomePageFragmentActivity();
		mOderFragmentPage = new TaskOrderFragmentPage();
		mPersonCenterPage = new PersonCenterPageFragment();
		mFragmentLists.add(mHomePage);
		mFragmentLists.add(mMessagePage);
		mFragmentLists.add(mOderFragmentPage);
		mFragmentLists.add(mPersonCenterPage);
		mViewPager.setAdapter(new MainFragmentPagerAdapter(mFragmentManager,
				mFragmentLists));
		// Lands on the personal-center page, index 3, with its tab highlighted.
		mViewPager.setCurrentItem(3);
		mViewPager.setOffscreenPageLimit(3);
		resetMenuTextStatus();
		// 高亮显示个人中心
		cutoverMenuTextColor(3);
	}

	// App exit Variable
	private static boolean isExit = false;

	/**
	 * Clears the exit flag when the delayed message fires, 2000 ms after the first back press.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}

	};

	/**
	 * 退出程序

	 */
	private void exitApp() {
		// The first back press arms the flag and shows a hint; a second press before the handler
		// clears it finishes every activity and ends the process.
		if (!isExit) {
			isExit = true;
			showToast("再按一次退出程序");
			// The delayed message is what closes the two-second window.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			AppManager.getAppManager().finishAllActivity();
			System.exit(0);
		}
	}

	/**
	 * 按键 exit Application
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			// super is not called for back, so the default back handling never runs.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 更新融云IM用户信息

	 */
	private void updateRongImUserInfo() {
		// Snapshot of the table taken now; the provider answers from this list, so it is
		// re-installed whenever a new profile is stored.
		final List<UserInfo> userInfos = mUserInfoDao.queryAllUserInfo();
		Log.i(TAG, "云会话列表用户的信息size====" + userInfos.size());
		RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider() {

			@Override
			public RongIMClient.UserInfo getUserInfo(String userId) {
				Log.i(TAG, "会话列表用户的信息size====" + userInfos.size());
				// Linear search by user id; returns null when no stored record matches.
				if (userInfos.size() > 0) {
					for (UserInfo userInfo : userInfos) {
						if (userInfo.getUserId().equals(userId)) {
							Log.i(TAG, "更新列表用户信息--" + userInfo.getUserId()
									+ "=====" + userInfo.getUserName()
									+ "====" + userInfo.getUserIcon());
							return new RongIMClient.UserInfo(userInfo.getUserId(),
									userInfo.getUserName(),
									userInfo.getUserIcon());
						}
					}
				}
				return null;
			}
		}, true);
	}

	// 刷新当前登陆用户的会话列表信息
	private void refreshCurrentUserInfo() {
		// Id of the logged-in user as stored in the "user" preferences.
		String UserId = mAppContext.getSharedPreferences("user").getString(
				"userId", "");
		List<UserInfo> userInfos = mUserInfoDao.queryAllUserInfo();
		// Copies the logged-in user's stored profile into the IM kit's user cache, only if its
		// context exists.
		if (!userInfos.isEmpty() && userInfos.size() > 0) {
			for (UserInfo userInfo : userInfos) {
				if (userInfo.getUserId().equals(UserId)) {
					if (RCloudContext.getInstance() != null) {// 设置当前用户信息缓存
						RongIMClient.UserInfo loginUserInfo = new RongIMClient.UserInfo(
								userInfo.getUserId(), userInfo.getUserName(),
								userInfo.getUserIcon());
						RCloudContext
								.getInstance()
								.getUserInfoCache()
								.put(userInfo.getUserId(), loginUserInfo);
					}
				}
			}
		}
	}

	/**
	 * 监听融云连接状态
	 */
	private void rongImConnnectionStatus() {
		// The listener is installed only when the IM instance exists at call time.
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().setConnectionStatusListener(
					new RongIM.ConnectionStatusListener() {
						@Override
						public void onChanged(RongIM.ConnectionStatusListener.ConnectionStatus connectionStatus) {
							if (connectionStatus == RongIM.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
								Log.i(TAG, "是否已经连接到融云。。。。。。。。。。");
								// On connect, profiles are fetched again and the provider and the
								// current user's cache entry are refreshed.
								getRongImUserData(); // 获取融云会话列表用户信息
								updateRongImUserInfo();
								refreshCurrentUserInfo();
							} else if (connectionStatus == RongIM.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
								Log.i(TAG, "融云没有连接到服务器");
							} else if (connectionStatus == RongIM.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
								// When another device logs in, all "user" preferences are cleared,
								// the token included, and the personal-center page is told to log
								// out.
								showToast("您的账号在别处登录了！");
								SharedPreferences preferences = mAppContext
										.getSharedPreferences("user");
								SharedPreferences.Editor _Editor = preferences.edit(); // 获取编辑器
								_Editor.clear();
								_Editor.commit();
								// 发出注销事件
								EventBean personBean = new EventBean();
								personBean.setTag("PersonCenterPage");
								EventBus.getDefault().post(personBean);
								// Disconnects, then posts the all-update tag so onEvent rebuilds
								// the pager with the login page.
								RongIM.getInstance().disconnect();
								// 更新所有页面
								EventBean eventBean = new EventBean();
								eventBean
										.setTag(EVENT_BUS_ALL_UPDATE_TAG);
								EventBus.getDefault().post(eventBean);
							}
						}
					});
		} else {
			Log.i(TAG, "无融云IM对象------------");
		}
	}

	/**
	 * 融云会话列表用户头像点击侦听
	 */
	private void RongImConversationUserIconListener() {
		if (RongIM.getInstance() != null) {
			// 设置会话列表用户信息点击侦听
			RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {

				@Override
				public boolean onClickUserPortrait(Context arg0, RongIMClient.ConversationType arg1,
						RongIMClient.UserInfo arg2) {
					// A tap on a portrait opens that user's home page with their id and name;
					// returning true reports the tap as handled.
					Bundle mBundle = new Bundle();
					String userId = arg2.getUserId();
					String userName = arg2.getName();
					mBundle.putString("userId", userId);
					mBundle.putString("userName", userName);
					openNewActivity(PersonHomePageFragmentActivity.class,
							mBundle);
					return true;
				}

				@Override
				public boolean onClickMessage(Context context, RongIMClient.Message message) {
					String content;
					try {
						// Removes quote marks around embedded braces and removes backslashes, so
						// an extra field sent as an escaped JSON string parses as a nested object.
						content = new String(message.getContent().encode())
								.replace("\"{", "{")
								.replace("\"}\"", "\"}")
								.replace("\\", "");
						JSONObject pushJsObject = new JSONObject(content);
						JSONObject extraJsonObject = pushJsObject.getJSONObject("extra");
						String taskId = extraJsonObject.getString("taskId");
						String flag = extraJsonObject.getString("flag");
						// A "task" flag with a non-empty taskId opens the task detail page and
						// "wallet" opens the wallet; other flags do nothing, and missing keys
						// throw and are caught.
						if (flag.equals("task")) {
							if (!taskId.equals("")) {
								Bundle mBundle = new Bundle();
								mBundle.putString("taskId", taskId);
								openNewActivity(TaskDetailFragmentActivity.class,mBundle);
							}
						} else if (flag.equals("wallet")) {
							openNewActivity(MyWalletFragmentActivity.class);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returns false even when a page was opened here.
					return false;
				}
			});
		}
	}

	/**
	 * 融云接收到消息监听
	 */
	private void rongYunOnReceiveMessageListener() {
		// 融云接收到消息侦听
		if (RongIM.getInstance() != null) {
			// The receive listener is attached only when both the IM instance and its client
			// exist.
			RongIMClient mRongIMClient = RongIM.getInstance().getRongIMClient();
			if (mRongIMClient != null) {
				mRongIMClient
						.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
							@Override
							public void onReceived(RongIMClient.Message arg0, int arg1) {
								Log.i(TAG,
										"融云接收到消息通知----------------------------------"
												+ arg0.getContent()
														.getPushContent());
								// Every received message reloads profiles and re-installs the
								// provider and click listeners, so a new sender gets a name and
								// icon.
								getRongImUserData(); // 获取融云会话列表用户信息
								updateRongImUserInfo();
								refreshCurrentUserInfo();
								RongImConversationUserIconListener();
							}
						});
			}
		}

	}

	/**
	 * 获取会话列表
	 */
	private void getConversationList() {
		if (RongIM.getInstance() != null) {
			try {
				// Fetches the list on a worker thread, then starts one lookup per conversation.
				new Thread(new Runnable() {
					@Override
					public void run() {
						List<RongIMClient.Conversation> conversations = RongIM.getInstance()
								.getRongIMClient().getConversationList();
						for (int i = 0; i < conversations.size(); i++) {
							RongIMClient.Conversation con = conversations.get(i);
							Log.i(TAG, "融云IM列表数据用户ID--------" + con.getTargetId());
							// Passes the conversation's index so that a 404 answer can remove that
							// entry.
							getUserInfoHandle(con.getTargetId(), i);
						}
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据用户ID获取用户信息
	 */
	private void getUserInfoHandle(final String userId, int index) {
		// Returns without a request when no IM instance exists.
		if (RongIM.getInstance() == null) {
			return;
		}
		final int tempIndex = index;
		// Conversation list read here is the one a 404 answer removes an entry from.
		final List<RongIMClient.Conversation> conversations = RongIM.getInstance()
				.getConversationList();
		// A request is made only when the user table is empty or its size differs from the
		// conversation count plus the current user's own record. Otherwise the call does nothing.
		if (mUserInfoDao.queryAllUserInfo().isEmpty()
				|| mUserInfoDao.queryAllUserInfo().size() != conversations
						.size() + 1) {
			String url = "http://api.example/api/User/index/token/"
					+ "YOUR_API_TOKEN" + "/userId/" + userId;
			JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// The code is read before the validity check so the failure branch
								// can test for 404.
								int resultCode = response.getInt("code");
								if (CommonHttp.isDataValid(response)) {
									Log.i(TAG, "根据用户" + userId
											+ "获取用户信息----------"
											+ response.toString());
									JSONObject nodeObject = response
											.getJSONObject("result");
									String userId = nodeObject.getString("id");
									String userName = nodeObject
											.getString("user_name");
									String userRealName = nodeObject
											.getString("real_name");
									String userIcon = nodeObject
											.getString("icon");
									// An empty real name falls back to the user name as the
									// display name.
									if (userRealName.equals("")) {
										userRealName = userName;
									}
									UserInfo userInfo = new UserInfo(userId,
											userRealName, userIcon);
									mUserInfoDao.addUserInfo(userInfo);
									// The provider is re-installed on a new thread so its snapshot
									// includes the record just stored.
									new Thread(new Runnable() {

										@Override
										public void run() {
											updateRongImUserInfo();
										}
									}).start();
								} else {
									// Recorded so the polling loop counts this id as settled.
									mFailedUserIds.add(userId);
									// An index of -1 marks lookups not tied to a conversation,
									// such as the current user or a message target, so nothing is
									// removed for them.
									if (resultCode == 404 && tempIndex != -1) {// 更新融云会话列表
										conversations.remove(tempIndex);// 删除会话列表中本地不存在的
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network and HTTP errors also count as failed lookups for the polling
							// loop.
							mFailedUserIds.add(userId);
						}
					});
			// Volley delivers both callbacks on the main thread.
			mRequestQueue.add(mJsonObjectRequest);
		}
	}

	/**
	 * 获取当前用户信息
	 */
	private void getCurrentUserInfo() {
		String UserId = mAppContext.getSharedPreferences("user").getString(
				"userId", "");
		// -1 marks this lookup as not tied to any conversation entry.
		getUserInfoHandle(UserId, -1);
	}

	/**
	 * 设置消息发送是事件侦听
	 */
	private void setSendMessageListener() {
		RongIM mRongIM = RongIM.getInstance();
		if (mRongIM != null) {
			mRongIM.setSendMessageListener(new RongIM.OnSendMessageListener() {
				@Override
				public RongIMClient.Message onSent(RongIMClient.Message arg0) {
					Log.i(TAG,
							"融云IM发送消息事件监听---------------"
									+ arg0.getContent().getPushContent());
					// The send target's profile is fetched on a worker thread, while the provider
					// and the current user's cache entry are refreshed right away.
					final String targetID = arg0.getTargetId();
					new Thread(new Runnable() {
						@Override
						public void run() {
							getUserInfoHandle(targetID, -1);// 根据当前发送者ID获取用户信息
						}
					}).start();
					updateRongImUserInfo();
					refreshCurrentUserInfo();
					RongImConversationUserIconListener();
					return null;
				}
			});
		}
	}

	/**
	 * 沉浸式状态栏

	 * 
	 */
	private void miuiImmersionType() {
		Window window = getWindow();
		Class clazz = window.getClass();
		try {
			int tranceFlag = 0;
			int darkModeFlag = 0;
			// The window flags are looked up by reflection; where that class or method is absent
			// an exception is thrown, printed, and the window is left unchanged.
			Class layoutParams = Class
					.forName("android.view.MiuiWindowManager$LayoutParams");

			Field field = layoutParams
					.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
			tranceFlag = field.getInt(layoutParams);
			field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags",
					int.class, int.class);

			// 只需要状态栏透明
			extraFlagField.invoke(window, tranceFlag, tranceFlag);
			// 状态栏透明且黑色字体
			extraFlagField.invoke(window, tranceFlag | darkModeFlag, tranceFlag
					| darkModeFlag);
			// 清除黑色字体
			extraFlagField.invoke(window, 0, darkModeFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取融云会话列表用户信息
	 */
	private void getRongImUserData() {
		// Starts the conversation-partner lookups and the current user's own lookup; the current
		// user's record is the extra one the polling loop expects.
		if (RongIM.getInstance() != null) {
			// 获取当前会话列表用户信息
			getConversationList();
			// 获取当前用户信息
			getCurrentUserInfo();
		}
	}

	/**
	 * 初始化融云IM
	 */
	private void initIm() {
		// Init is called on each invocation; connect is attempted only when a token is stored.
		RongIM.init(this);
		try {
			mPreferences = getSharedPreferences("user", MODE_PRIVATE);
			// Logs only whether a token is present, never its value.
			Log.i(TAG, "用户token = " + (mPreferences.contains("userToken") ? "[hidden]" : ""));
			if (mPreferences.contains("userToken")) {
				String _Token = mPreferences.getString("userToken", "");
				Log.i(TAG, "message token = [hidden]");
				RongIM.connect(_Token, new RongIMClient.ConnectCallback() {
					@Override
					public void onSuccess(String s) {
						Log.i(TAG, " 连接成功---------Login successfully.");
						// After a successful connect, profiles and listeners are set up on a
						// worker thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// 获取融云会话列表用户信息
								getRongImUserData();
								RongImConversationUserIconListener();
								setSendMessageListener();
							}
						}).start();
					}

					@Override
					public void onError(RongIMClient.ConnectCallback.ErrorCode e) {
						// A failed connect is only logged; nothing retries here.
						Log.i(TAG, "连接失败---------Login failed. 连接失败!"
								+ e.getMessage());
					}
				});

			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "聊天跑异常。。。。。。。。。。。");
		}
	}

	/**
	 * 更新融云会话列表用户信息Handle
	 */
	private class UpDateRongYunImHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Code 2 is sent only by updateRongYunImConversationList once its counts match.
			if (msg.what == 2) {
				// Listener setup runs on a worker thread, while the pager rebuild stays on this
				// handler's main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 设置融云侦听器
						setRongImListener();
					}
				}).start();
				// 更新当前Viewpager布局
				updateViewPager();
			}
			super.handleMessage(msg);
		}
	}
}
