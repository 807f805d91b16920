/*
 * Builds the app's home screen from four Volley GET requests: a rotating ad banner, twenty task
 * category entries, the signed-in user's latest tasks and a grid of recommended people. Each
 * response's JSON "result" array is parsed into model objects that fill adapters, labels and
 * listeners. onCreateView inflates the layout, looks up the views and then sends the requests,
 * whose callbacks arrive later on the main thread. The main scroll block is made visible, and the
 * loading text hidden, only when the recommendation request finishes, whether it succeeds or
 * fails. Taps open other activities with bundle extras, EventBus events re-run the task or
 * recommendation request, and onDestroy cancels pending requests tagged with the host activity and
 * unregisters from the bus.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.HomeOngoingTaskListAdapter;
import com.zalmenia.buytime_android.adapter.HomeRecommendAdapter;
import com.zalmenia.buytime_android.adapter.ImagePagerAdapter;
import com.zalmenia.buytime_android.model.AppAdModel;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.HomeTaskTypeModel;
import com.zalmenia.buytime_android.model.TaskInfoModel;
import com.zalmenia.buytime_android.model.UserInfoModel;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.utils.ACache;
import com.zalmenia.buytime_android.widget.AutoScrollViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as View.OnClickListener only for the "more tasks" text; every other tap goes through the
 * inner listener classes below.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "HomePageFragment";
	/**
	 * Tags compared in onEvent: a post carrying this tag reloads the user's latest tasks, and one
	 * carrying EVENT_BUS_RECOMMEND_UPDATE reloads the recommended people.
	 */
	public static final String EVENT_BUS_TAG = "HomePage";
	public static final String EVENT_BUS_RECOMMEND_UPDATE = "HomePageRecommendUpdate";

	/**
	 * Application-wide queue taken from AppContext; every request added here is tagged with the
	 * host activity so that onDestroy can cancel them all with one call.
	 */
	private RequestQueue mRequestQueue;
	private ACache mACache;
	private SharedPreferences mPreferences;
	private String mTaskId;

	/**
	 * Twenty category labels filled by initHomeType in a fixed order: label n shows the type found
	 * under the n-th tag it looks up, so the first label gets the "Purchasing" type and the
	 * twentieth the "SendExpress" type.
	 */
	private TextView mFirstTextView;
	private TextView mSecendTextView;
	private TextView mTirdTextView;
	private TextView mFourthTextView;
	private TextView mFiveTextView;
	private TextView mSixTextView;
	private TextView mSevenTextView;
	private TextView mEightTextView;
	private TextView mNineTextView;
	private TextView mTenTextView;
	private TextView mEleventTextView;
	private TextView mTwelveTextView;
	private TextView mThirteenTextView;
	private TextView mFourteenTextView;
	private TextView mFifteenTextView;
	private TextView mSixteenTextView;
	private TextView mSeventeenTextView;
	private TextView mEighteenTextView;
	private TextView mNineteenTextView;
	private TextView mTwentyTextView;
	private TextView mMoreTask;
	private TextView mIsNetWorkPoint;
	/**
	 * Outer layouts that carry the click listeners for category types 1, 6, 11 and 16 in place of
	 * their labels.
	 */
	private LinearLayout mllModule1_1;
	private LinearLayout mllModule1_2;
	private LinearLayout mllModule1_3;
	private LinearLayout mllModule1_4;
	/**
	 * Latest-task list; its item click listener is set once in initView, while its adapter is
	 * replaced on each successful task response.
	 */
	private ListView mHomeOngoingTaskList;
	private GridView mRecommendGridView;
	/**
	 * Section around the latest-task list; it is hidden when the task request returns no tasks,
	 * data that fails the validity check, or JSON that cannot be parsed.
	 */
	private LinearLayout mRlNowTaskModule;

	/**
	 * Recreated on each recommendation response, so a refresh through EventBus replaces the grid
	 * contents as a whole.
	 */
	private HomeRecommendAdapter mAdapter;
	private AutoScrollViewPager mViewPager;

	// 首页显示块
	private ScrollView mMainPageBlock;
	// 加载中的提示
	private TextView mLoadingShow;

	/**
	 * Application object cast to AppContext in onCreate; it supplies the request queue, the
	 * network state and the "user" preferences read when building request URLs.
	 */
	AppContext mAppContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getActivity() is set here because onCreate runs after the fragment is attached; the cast
		// throws ClassCastException if the application object is not an AppContext.
		mAppContext = (AppContext) getActivity().getApplication();
		mRequestQueue = mAppContext.getRequestQueue();
		mACache = ACache.get(getActivity());
		// 注册EventBus
		EventBus.getDefault().register(this);

		// The bus registration above comes before super.onCreate and is undone in onDestroy, so
		// onEvent(EventBean) receives posts for the whole created lifetime of the fragment.
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initView must run before isNetWorkConntced, which touches mIsNetWorkPoint at once;
		// autoSlidShow finds its own pager in the root view, so it can run first. The three calls
		// after that only send requests, and their callbacks run after this method returns, when
		// every view field is set.
		View view = inflater.inflate(R.layout.hom_page_layout, container, false);

		// 轮换图
		autoSlidShow(view);
		// 初始化view
		initView(view);
		// 判断网络是否连接，给出提示
		isNetWorkConntced();
		// 初始化首页任务分类
		initHomeType();
		// 初始化用户最新任务
		initUserTask();
		// 初始化推荐详情
		initRecommend();

		return view;
	}

	/**
	 * Shows the offline hint when AppContext reports no connection and hides it otherwise; it is
	 * checked once per view creation and does not follow later changes in connectivity.
	 */
	private void isNetWorkConntced() {
		if (mAppContext.isNetWorkConnected()) {
			mIsNetWorkPoint.setVisibility(View.GONE);
		} else {
			mIsNetWorkPoint.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Requests the latest tasks of the user whose id is stored under "userId" in the "user"
	 * preferences; with no stored id the URL ends in an empty segment.
	 */
	private void initUserTask() {
		String url = "http://api.service.example/api/Home/getLastTaskByUserId/token/YOUR_API_TOKEN/userId/"
				+ mAppContext.getSharedPreferences("user").getString("userId",
						"");

		// With a valid response and a non-empty "result" array the section is shown with a new
		// adapter; an empty array, data rejected by CommonHttp.isDataValid, or any exception while
		// parsing hides the section instead.
		JsonObjectRequest userOngoingTaskrRequest = new JsonObjectRequest(
				Method.GET, url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (CommonHttp.isDataValid(response)) {
								JSONArray jsonArray = response
										.getJSONArray("result");
								List<TaskInfoModel> infoModels = parseUserOngingTaskJson(jsonArray);

								if (infoModels != null && infoModels.size() > 0) {
									// 之前没有任务时隐藏过，有任务时重新显示
									mRlNowTaskModule.setVisibility(View.VISIBLE);
									mHomeOngoingTaskList
											.setAdapter(new HomeOngoingTaskListAdapter(
													getActivity(), infoModels));
								} else {
									mRlNowTaskModule.setVisibility(View.GONE);
								}
							} else {
								mRlNowTaskModule.setVisibility(View.GONE);
							}

						} catch (Exception e) {
							e.printStackTrace();
							mRlNowTaskModule.setVisibility(View.GONE);

						}

					}
				}, new Response.ErrorListener() {

					// Network errors are only logged, so the task section keeps whatever
					// visibility it had.
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, error.toString());

					}
				});

		// Tagging with the host activity lets onDestroy's cancelAll drop this request if it is
		// still pending.
		userOngoingTaskrRequest.setTag(getActivity());
		mRequestQueue.add(userOngoingTaskrRequest);

	}

	/**
	 * Requests recommended people for the city stored under "city" in the "user" preferences,
	 * falling back to the home_default_city string resource when none is stored.
	 */
	private void initRecommend() {
		String defaultCity = getString(R.string.home_default_city);
		String url = "http://api.service.example/api/Home/recommendPeople/token/YOUR_API_TOKEN/city/"
				+ mAppContext.getSharedPreferences("user").getString("city",
						defaultCity);

		JsonObjectRequest recommendJsonRequest = new JsonObjectRequest(
				Method.GET, url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// The list is created here and is never null, so after a complete
							// parse the grid and the main block are shown even when the array is
							// empty.
							List<UserInfoModel> userInfoList = new ArrayList<UserInfoModel>();
							JSONArray jsonArray = jsonObject
									.getJSONArray("result");
							int jsonArraySize = jsonArray.length();
							for (int i = 0; i < jsonArraySize; i++) {

								// Each call appends one user; a missing key in any entry throws
								// JSONException, which drops the whole list and jumps to the catch
								// below without setting an adapter.
								parseHomeRecommendJsonData(userInfoList,
										jsonArray, i);
							}
							if (userInfoList != null) {
								// 隐藏 mLoadingShow并展示数据
								mLoadingShow.setVisibility(View.GONE);
								mAdapter = new HomeRecommendAdapter(
										getActivity(), userInfoList);
								mRecommendGridView.setAdapter(mAdapter);
								// The click listener is attached again on each response; it reads
								// the tapped item back from the current adapter by position.
								mRecommendGridView
										.setOnItemClickListener(new RecommendUserGridListener());
								// 展示主界面
								mMainPageBlock.setVisibility(View.VISIBLE);
							}

						} catch (Exception e) {
							// This request is what reveals the main page, so every way out of it
							// (success, parse failure or network error) hides the loading text and
							// shows the block.
							e.printStackTrace();
							// 推荐数据有误时也展示主界面
							mLoadingShow.setVisibility(View.GONE);
							mMainPageBlock.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {

					// Same reveal as in the catch above, so a failed request does not leave the
					// page on the loading text.
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, error.toString());
						// 推荐加载失败时也展示主界面
						mLoadingShow.setVisibility(View.GONE);
						mMainPageBlock.setVisibility(View.VISIBLE);

					}
				});
		recommendJsonRequest.setTag(getActivity());
		mRequestQueue.add(recommendJsonRequest);

	}

	/**
	 * Requests every task type and matches them to the twenty fixed home entries by each entry's
	 * "tag" field.
	 */
	private void initHomeType() {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.GET, "http://api.service.example/api/Home/taskTypeList/token/YOUR_API_TOKEN", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// 创建仓库
							Map<String, HomeTaskTypeModel> homeTaskTypeModelsMap = new HashMap<String, HomeTaskTypeModel>();
							JSONArray jsonArray = jsonObject
									.getJSONArray("result");

							int jsonArraySize = jsonArray.length();
							for (int i = 0; i < jsonArraySize; i++) {
								// json Node
								JSONObject nodeJsonObject = jsonArray
										.getJSONObject(i);
								// 类型的装载仓库，装完后按照tag取出
								homeTaskTypeModelsMap.put(
										(String) nodeJsonObject.get("tag"),
										new HomeTaskTypeModel(nodeJsonObject
												.getInt("id"), nodeJsonObject
												.getString("type_name"),
												nodeJsonObject.getInt("status"),
												nodeJsonObject.getInt("pid"),
												nodeJsonObject.getString("tag"),
												nodeJsonObject
														.getInt("is_ensure")));
							}

							// The map is never null at this point, so this branch always runs. If
							// one of the twenty tags below is absent, get returns null and the
							// first getTypeName call on it throws NullPointerException; the catch
							// swallows it, leaving the later labels unfilled and no category
							// listeners attached, since all labels are filled before any listener
							// is set.
							if (homeTaskTypeModelsMap != null) {
								// 按照tag 进行 取类别
								HomeTaskTypeModel homeTaskTypeModel1 = homeTaskTypeModelsMap
										.get("Purchasing");
								// 装载模块2-1信息
								HomeTaskTypeModel homeTaskTypeModel2 = homeTaskTypeModelsMap
										.get("ElectronicProducts");
								// 装载模块3-1信息
								HomeTaskTypeModel homeTaskTypeModel3 = homeTaskTypeModelsMap
										.get("Cosmetics");

								// 装载模块4-1信息
								HomeTaskTypeModel homeTaskTypeModel4 = homeTaskTypeModelsMap
										.get("ClothesShoes");
								// 装载模块5-1信息
								HomeTaskTypeModel homeTaskTypeModel5 = homeTaskTypeModelsMap
										.get("LiveHome");
								// 装载模块6-1信息
								HomeTaskTypeModel homeTaskTypeModel6 = homeTaskTypeModelsMap
										.get("Agency");

								// 装载模块7-1信息
								HomeTaskTypeModel homeTaskTypeModel7 = homeTaskTypeModelsMap
										.get("QualificationFile");
								// 装载模块8-1信息
								HomeTaskTypeModel homeTaskTypeModel8 = homeTaskTypeModelsMap
										.get("AnnualLicense");
								// 装载模块9-1信息
								HomeTaskTypeModel homeTaskTypeModel9 = homeTaskTypeModelsMap
										.get("MovingDelivery");

								// 装载模块10-1信息
								HomeTaskTypeModel homeTaskTypeModel10 = homeTaskTypeModelsMap
										.get("FindHouse");
								// 装载模块11-1信息
								HomeTaskTypeModel homeTaskTypeModel11 = homeTaskTypeModelsMap
										.get("Housekeeping");
								// 装载模块12-1信息
								HomeTaskTypeModel homeTaskTypeModel12 = homeTaskTypeModelsMap
										.get("AirCleaning");

								// 装载模块13-1信息
								HomeTaskTypeModel homeTaskTypeModel13 = homeTaskTypeModelsMap
										.get("Nanny");
								// 装载模块14-1信息
								HomeTaskTypeModel homeTaskTypeModel14 = homeTaskTypeModelsMap
										.get("HouseCleaning");
								// 装载模块15-1信息
								HomeTaskTypeModel homeTaskTypeModel15 = homeTaskTypeModelsMap
										.get("PaintBrush");

								// 装载模块16-1信息
								HomeTaskTypeModel homeTaskTypeModel16 = homeTaskTypeModelsMap
										.get("RunErrands");
								// 装载模块17-1信息
								HomeTaskTypeModel homeTaskTypeModel17 = homeTaskTypeModelsMap
										.get("SendOut");
								// 装载模块18-1信息
								HomeTaskTypeModel homeTaskTypeModel18 = homeTaskTypeModelsMap
										.get("Flyers");

								// 装载模块19-1信息
								HomeTaskTypeModel homeTaskTypeModel19 = homeTaskTypeModelsMap
										.get("BuyTicket");
								// 装载模块20-1信息
								HomeTaskTypeModel homeTaskTypeModel20 = homeTaskTypeModelsMap
										.get("SendExpress");

								// 填充数据
								mFirstTextView.setText(homeTaskTypeModel1
										.getTypeName());
								mSecendTextView.setText(homeTaskTypeModel2
										.getTypeName());
								mTirdTextView.setText(homeTaskTypeModel3
										.getTypeName());
								mFourthTextView.setText(homeTaskTypeModel4
										.getTypeName());

								mFiveTextView.setText(homeTaskTypeModel5
										.getTypeName());
								mSixTextView.setText(homeTaskTypeModel6
										.getTypeName());
								mSevenTextView.setText(homeTaskTypeModel7
										.getTypeName());
								mEightTextView.setText(homeTaskTypeModel8
										.getTypeName());

								mNineTextView.setText(homeTaskTypeModel9
										.getTypeName());
								mTenTextView.setText(homeTaskTypeModel10
										.getTypeName());
								mEleventTextView.setText(homeTaskTypeModel11
										.getTypeName());
								mTwelveTextView.setText(homeTaskTypeModel12
										.getTypeName());

								mThirteenTextView.setText(homeTaskTypeModel13
										.getTypeName());
								mFourteenTextView.setText(homeTaskTypeModel14
										.getTypeName());
								mFifteenTextView.setText(homeTaskTypeModel15
										.getTypeName());
								mSixteenTextView.setText(homeTaskTypeModel16
										.getTypeName());

								mSeventeenTextView.setText(homeTaskTypeModel17
										.getTypeName());
								mEighteenTextView.setText(homeTaskTypeModel18
										.getTypeName());
								mNineteenTextView.setText(homeTaskTypeModel19
										.getTypeName());
								mTwentyTextView.setText(homeTaskTypeModel20
										.getTypeName());

								// Types 1, 6, 11 and 16 bind to the outer layouts mllModule1_1 to
								// mllModule1_4, and the other sixteen to their own labels. Each
								// listener captures the type's id, name and is_ensure value at
								// this moment, so a later response must build new listeners to
								// change them.
								mllModule1_1
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel1.getId(),
												homeTaskTypeModel1.getTypeName(),
												homeTaskTypeModel1.getIsEnsure()));

								// For example, tapping the second label opens the service list
								// with the id and name of the "ElectronicProducts" type.
								mSecendTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel2.getId(),
												homeTaskTypeModel2.getTypeName(),
												homeTaskTypeModel2.getIsEnsure()));

								mTirdTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel3.getId(),
												homeTaskTypeModel3.getTypeName(),
												homeTaskTypeModel3.getIsEnsure()));

								mFourthTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel4.getId(),
												homeTaskTypeModel4.getTypeName(),
												homeTaskTypeModel4.getIsEnsure()));

								mFiveTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel5.getId(),
												homeTaskTypeModel5.getTypeName(),
												homeTaskTypeModel5.getIsEnsure()));

								mllModule1_2
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel6.getId(),
												homeTaskTypeModel6.getTypeName(),
												homeTaskTypeModel6.getIsEnsure()));

								mSevenTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel7.getId(),
												homeTaskTypeModel7.getTypeName(),
												homeTaskTypeModel7.getIsEnsure()));

								mEightTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel8.getId(),
												homeTaskTypeModel8.getTypeName(),
												homeTaskTypeModel8.getIsEnsure()));

								mNineTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel9.getId(),
												homeTaskTypeModel9.getTypeName(),
												homeTaskTypeModel9.getIsEnsure()));

								mTenTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel10.getId(),
												homeTaskTypeModel10.getTypeName(),
												homeTaskTypeModel10
														.getIsEnsure()));

								mllModule1_3
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel11.getId(),
												homeTaskTypeModel11.getTypeName(),
												homeTaskTypeModel11
														.getIsEnsure()));

								mTwelveTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel12.getId(),
												homeTaskTypeModel12.getTypeName(),
												homeTaskTypeModel12
														.getIsEnsure()));

								mThirteenTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel13.getId(),
												homeTaskTypeModel13.getTypeName(),
												homeTaskTypeModel13
														.getIsEnsure()));

								mFourteenTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel14.getId(),
												homeTaskTypeModel14.getTypeName(),
												homeTaskTypeModel14
														.getIsEnsure()));

								mFifteenTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel15.getId(),
												homeTaskTypeModel15.getTypeName(),
												homeTaskTypeModel15
														.getIsEnsure()));

								mllModule1_4
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel16.getId(),
												homeTaskTypeModel16.getTypeName(),
												homeTaskTypeModel16
														.getIsEnsure()));

								mSeventeenTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel17.getId(),
												homeTaskTypeModel17.getTypeName(),
												homeTaskTypeModel17
														.getIsEnsure()));

								mEighteenTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel18.getId(),
												homeTaskTypeModel18.getTypeName(),
												homeTaskTypeModel18
														.getIsEnsure()));

								mNineteenTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel19.getId(),
												homeTaskTypeModel19.getTypeName(),
												homeTaskTypeModel19
														.getIsEnsure()));

								mTwentyTextView
										.setOnClickListener(new HomeTypeListener(
												homeTaskTypeModel20.getId(),
												homeTaskTypeModel20.getTypeName(),
												homeTaskTypeModel20
														.getIsEnsure()));

							}

						} catch (Exception e) {
							// Exceptions are only printed, so labels and listeners set before the
							// failure stay in place.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// Network errors only log the message; the labels keep whatever text they
					// already had.
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "返回的任务类型error == " + error.getMessage());

					}
				});

		jsonObjectRequest.setTag(getActivity());
		mRequestQueue.add(jsonObjectRequest);

	}

	/**
	 * 首页块点击监听器
	 */
	private class HomeTypeListener implements View.OnClickListener {

		/**
		 * Fixed at construction from one task type; the constructor always overwrites the defaults
		 * of 0.
		 */
		private int typeId = 0;
		private String typeName;
		private int isEnsure = 0;

		public HomeTypeListener(int typeId, String typeName, int isEnsure) {
			super();
			this.typeId = typeId;
			this.typeName = typeName;
			this.isEnsure = isEnsure;
		}

		@Override
		public void onClick(View v) {
			// Opens BuyTimeServiceListFragmentActivity with the captured type in the extras
			// "typeId", "typeName" and "isEnsure"; the receiving screen has to read those same
			// keys.
			Intent intent = new Intent(getActivity(),
					BuyTimeServiceListFragmentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("typeId", typeId);
			bundle.putString("typeName", typeName);
			bundle.putInt("isEnsure", isEnsure);
			intent.putExtras(bundle);
			startActivity(intent);

		}

	}

	/**
	 * Looks up every view field in the inflated root; each cast expects its id to be that widget
	 * type in the layout, and a mismatch throws ClassCastException here.
	 */
	private void initView(View view) {

		// 是否有网络点
		mIsNetWorkPoint = (TextView) view.findViewById(R.id.tvIsNetWorkPoint);

		// 首页顶部类别大项
		mFirstTextView = (TextView) view.findViewById(R.id.llModule1);
		mSecendTextView = (TextView) view.findViewById(R.id.llModule2);
		mTirdTextView = (TextView) view.findViewById(R.id.llModule3);
		mFourthTextView = (TextView) view.findViewById(R.id.llModule4);

		// 首页第二屏类别大项
		mFiveTextView = (TextView) view.findViewById(R.id.llModule5);
		mSixTextView = (TextView) view.findViewById(R.id.llModule6);
		mSevenTextView = (TextView) view.findViewById(R.id.llModule7);
		mEightTextView = (TextView) view.findViewById(R.id.llModule8);

		// 首页第三屏类别大项
		mNineTextView = (TextView) view.findViewById(R.id.llModule9);
		mTenTextView = (TextView) view.findViewById(R.id.llModule10);
		mEleventTextView = (TextView) view.findViewById(R.id.llModule11);
		mTwelveTextView = (TextView) view.findViewById(R.id.llModule12);

		// 首页第四屏类别大项
		mThirteenTextView = (TextView) view.findViewById(R.id.llModule13);
		mFourteenTextView = (TextView) view.findViewById(R.id.llModule14);
		mFifteenTextView = (TextView) view.findViewById(R.id.llModule15);
		mSixteenTextView = (TextView) view.findViewById(R.id.llModule16);

		// 首页第五屏类别大项
		mSeventeenTextView = (TextView) view.findViewById(R.id.llModule17);
		mEighteenTextView = (TextView) view.findViewById(R.id.llModule18);
		mNineteenTextView = (TextView) view.findViewById(R.id.llModule19);
		mTwentyTextView = (TextView) view.findViewById(R.id.llModule20);

		// 首页类别大项外体
		mllModule1_1 = (LinearLayout) view.findViewById(R.id.llModule1_1);
		mllModule1_2 = (LinearLayout) view.findViewById(R.id.llModule1_2);
		mllModule1_3 = (LinearLayout) view.findViewById(R.id.llModule1_3);
		mllModule1_4 = (LinearLayout) view.findViewById(R.id.llModule1_4);

		// 主页面显示
		mMainPageBlock = (ScrollView) view.findViewById(R.id.slMainPageBlock);
		mLoadingShow = (TextView) view.findViewById(R.id.tvLoadingShow);

		// 用户正在进行的任务
		mHomeOngoingTaskList = (ListView) view
				.findViewById(R.id.lvHomeOngoingTaskList);
		// Set only once; the listener reads items from whichever adapter the list holds at tap
		// time, so it keeps working after the adapter is replaced.
		mHomeOngoingTaskList.setOnItemClickListener(new UserNowTaskListener());

		// 推荐专家网格
		mRecommendGridView = (GridView) view.findViewById(R.id.gvRecommend);
		// Makes the grid non-focusable so that it does not take focus inside the scroll view when
		// its adapter is filled.
		mRecommendGridView.setFocusable(false);
		mRecommendGridView.setFocusableInTouchMode(false);

		// 更多任务布局
		mMoreTask = (TextView) view.findViewById(R.id.tvMoreTask);
		// 正在进行中的任务标题栏
		mRlNowTaskModule = (LinearLayout) view
				.findViewById(R.id.rlNowTaskModule);

		// 监听
		mMoreTask.setOnClickListener(this);
	}

	/**
	 * Opens the task detail screen for the tapped task and passes its id as the "taskId" extra.
	 */
	private class UserNowTaskListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> listView, View view,
				int postition, long id) {
			// The cast expects the list's adapter items to be TaskInfoModel objects, which holds
			// for the adapter built from parseUserOngingTaskJson.
			TaskInfoModel instance = (TaskInfoModel) listView
					.getItemAtPosition(postition);
			Bundle bundle = new Bundle();
			bundle.putString("taskId", instance.getId());
			Intent intent = new Intent(getActivity(),
					TaskDetailFragmentActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	// 推荐用户点击软监听
	private class RecommendUserGridListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> listView, View view,
				int postition, long id) {
			// Opens the person page for the tapped recommended user; the "userName" extra carries
			// the real name, not the user_name field.
			Intent intent = new Intent(getActivity(),
					PersonHomePageFragmentActivity.class);
			UserInfoModel instance = (UserInfoModel) listView
					.getItemAtPosition(postition);
			Bundle bundle = new Bundle();
			bundle.putString("userId", instance.getUserId());
			bundle.putString("userName", instance.getRealName());
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}

	/**
	 * Finds the pager in the root view itself, then requests the ads tagged "home" and shows them
	 * as an auto-scrolling banner.
	 */
	private void autoSlidShow(View rootView) {
		mViewPager = (AutoScrollViewPager) rootView
				.findViewById(R.id.vpAutoScrollView);

		String homeSlidUrl = "http://api.service.example/api/Home/getAdList/token/YOUR_API_TOKEN/tag/home";
		JsonObjectRequest homeSlidJsonRequest = new JsonObjectRequest(
				Method.GET, homeSlidUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							// Each entry yields one AppAdModel from its id, title, img_src, url
							// and tag strings; a missing key throws JSONException and abandons the
							// whole banner update.
							List<AppAdModel> appAdModels = new ArrayList<AppAdModel>();
							JSONArray jsonArray = response
									.getJSONArray("result");
							int jsonArraySize = jsonArray.length();
							for (int i = 0; i < jsonArraySize; i++) {
								// 获取节点信息
								AppAdModel appAdModel = null;
								JSONObject nodeJsonObject = jsonArray
										.getJSONObject(i);
								appAdModel = new AppAdModel(nodeJsonObject
										.getString("id"), nodeJsonObject
										.getString("title"), nodeJsonObject
										.getString("img_src"), nodeJsonObject
										.getString("url"), nodeJsonObject
										.getString("tag"));
								appAdModels.add(appAdModel);

							}

							// 判空
							if (appAdModels != null && !appAdModels.isEmpty()) {
								// The list is never null, so only emptiness decides: with at least
								// one ad the pager gets a new adapter, the interval value 5000,
								// auto scrolling and the first page; with none it is hidden.
								mViewPager
										.setAdapter(new ImagePagerAdapter(
												getActivity(), appAdModels));
								mViewPager.setInterval(5000);
								mViewPager.startAutoScroll();
								mViewPager.setCurrentItem(0);
								mViewPager.setVisibility(View.VISIBLE);
							} else {
								// 没有轮换数据时隐藏轮播
								mViewPager.setVisibility(View.GONE);
							}

						} catch (Exception e) {
							// Parse failures leave the pager's adapter and visibility as they
							// were.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					// Network errors are only logged and also leave the pager unchanged.
					@Override
					public void onErrorResponse(VolleyError error) {

						Log.i(TAG, error.toString());
					}
				});

		homeSlidJsonRequest.setTag(getActivity());
		mRequestQueue.add(homeSlidJsonRequest);

	}

	/**
	 * mMoreTask is the only view in this file that registers this fragment as its listener, so the
	 * default branch does nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tvMoreTask:
			// 去我是雇主
			intent.setClass(getActivity(), MyEmployerFragmentActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 推荐用户
	 * 
	 * @param userInfoList
	 * @param jsonArray
	 * @param i
	 * @throws JSONException
	 */
	private void parseHomeRecommendJsonData(List<UserInfoModel> userInfoList,
			JSONArray jsonArray, int i) throws JSONException {
		// Reads the object at index i and appends one UserInfoModel built from six string fields;
		// getString throws JSONException when a key is missing, and the caller treats that as a
		// failure of the whole response.
		JSONObject nodeJsonObject = jsonArray.getJSONObject(i);
		UserInfoModel userInfoModel = new UserInfoModel();
		userInfoModel.setUserId(nodeJsonObject.getString("user_id"));
		userInfoModel.setRealName(nodeJsonObject.getString("real_name"));
		userInfoModel.setIcon(nodeJsonObject.getString("icon"));
		userInfoModel.setTitle(nodeJsonObject.getString("title"));
		userInfoModel.setBriefIntroduction(nodeJsonObject
				.getString("brief_introduction"));
		// "user_name" is kept apart from "real_name"; the grid listener passes on the real name.
		userInfoModel.setUserName(nodeJsonObject.getString("user_name"));
		userInfoList.add(userInfoModel);

	}

	/**
	 * 解析用户正在进行的任务
	 * 
	 * @param jsonArray
	 * @return
	 * @throws Exception
	 */
	private List<TaskInfoModel> parseUserOngingTaskJson(JSONArray jsonArray)
			throws Exception {
		// A new list is built on every call, so an empty array yields an empty list, which the
		// caller treats like having no tasks and hides the section.
		List<TaskInfoModel> taskInfoList = new ArrayList<TaskInfoModel>();
		int jsonArraySize = jsonArray.length();
		for (int i = 0; i < jsonArraySize; i++) {
			// 获取节点信息
			JSONObject nodeJsonObject = jsonArray.getJSONObject(i);
			TaskInfoModel taskInfo = new TaskInfoModel();
			// All ten fields are read with getString, so one missing key in any entry aborts the
			// whole list and the caller hides the task section.
			taskInfo.setId(nodeJsonObject.getString("id"));
			taskInfo.setTaskTitle(nodeJsonObject.getString("task_title"));
			taskInfo.setTaskContent(nodeJsonObject.getString("task_content"));
			taskInfo.setPrePrice(nodeJsonObject.getString("pre_price"));
			taskInfo.setPrice(nodeJsonObject.getString("price"));
			taskInfo.setManagedPrice(nodeJsonObject.getString("managed_price"));
			taskInfo.setCurrentProgress(nodeJsonObject
					.getString("current_progress"));
			taskInfo.setTaskeCode(nodeJsonObject.getString("task_code"));
			taskInfo.setTaskTypeId(nodeJsonObject.getString("type_id"));
			// 报价人的头像
			taskInfo.setUserIcon(nodeJsonObject.getString("icon"));

			taskInfoList.add(taskInfo);

		}

		return taskInfoList;
	}

	/**
	 * EventBus接收到事件后的回调方法
	 * 
	 * @param eventBean
	 *            接收到的实体类
	 */
	public void onEvent(EventBean eventBean) {
		// 判断是哪个地方发送的事件 作出对应的处理
		if (eventBean.getTag().equals(EVENT_BUS_TAG)) {
			// 刷新用户最新任务
			initUserTask();
		} else if (eventBean.getTag().equals(EVENT_BUS_RECOMMEND_UPDATE)) {
			// 更新推荐数据
			initRecommend();
		}

	}

	/**
	 * 注销EventBus
	 */
	@Override
	public void onDestroy() {
		// Cancels every request still pending with the host activity as its tag, so Volley does
		// not deliver responses that would touch this fragment's views after destruction. The bus
		// unregistration that follows pairs with the registration in onCreate, so no later event
		// can call onEvent and send new requests.
		mRequestQueue.cancelAll(getActivity());
		// 注销EventBus
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
