/*
 * Shows the task-order tab: three entry rows that open task screens and an auto-scrolling ad
 * banner loaded from the server. onCreate gets the app's "user" preferences and shared Volley
 * queue and registers with EventBus. onCreateView inflates the layout, binds the rows through
 * initView, then starts the banner request in autoSlidShow. Each row click opens its screen when
 * login details are stored, and the login/register screen when they are not. onDestroy unregisters
 * from EventBus to match the registration in onCreate.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.ImagePagerAdapter;
import com.zalmenia.buytime_android.model.AppAdModel;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.widget.AutoScrollViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskOrderFragmentPage extends Fragment implements OnClickListener {

	private final static String TAG = "TaskOrderFragmentPage";

	/**
	 * Tag that onEvent compares against incoming EventBean tags.
	 */
	public static final String EVENT_BUS_TAG_2 = "2";

	private AppContext mAppContext = null;

	private LinearLayout llMyEmployer;

	private LinearLayout llMyAccptence;

	private LinearLayout llServiceProvider;

	private SharedPreferences mPreferences;

	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs the application class to be AppContext; any other application class makes
		// this throw ClassCastException.
		mAppContext = (AppContext) getActivity().getApplicationContext();
		mPreferences = mAppContext.getSharedPreferences("user");
		mRequestQueue = mAppContext.getRequestQueue();
		// Registration here is paired with the unregister in onDestroy, so the bus stops calling
		// onEvent once the fragment is destroyed.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.task_order_layout, container, false);
		// Must run before autoSlidShow, because the banner response callback writes to
		// vpAutoScrollView, which is bound here.
		initView(rootView);

		/**
		 * 获取轮播图
		 */
		autoSlidShow();

		return rootView;
	}

	private AutoScrollViewPager vpAutoScrollView;

	private void initView(View view) {
		llMyEmployer = (LinearLayout) view.findViewById(R.id.llMyEmployer);
		llMyAccptence = (LinearLayout) view.findViewById(R.id.llMyAccptence);
		llServiceProvider = (LinearLayout) view.findViewById(R.id.llServiceProvider);
		vpAutoScrollView = (AutoScrollViewPager) view.findViewById(R.id.vpAutoScrollView);

		llMyEmployer.setOnClickListener(this);
		llMyAccptence.setOnClickListener(this);
		llServiceProvider.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent _Intent = new Intent();
		switch (v.getId()) {
		// "Logged in" means only that both keys exist in the preferences; their values are not
		// checked, so even an empty stored password passes.
		case R.id.llMyEmployer:
			// 进入我的雇佣人页面
			if (mPreferences.contains("userName") && mPreferences.contains("userPassWord")) {
				_Intent.setClass(getActivity(), MyEmployerFragmentActivity.class);
				startActivity(_Intent);
			} else {
				_Intent.setClass(getActivity(), LoginAndRegisterFragmentActivity.class);
				startActivity(_Intent);
			}
			break;
		// 进入我的接受人物页面
		case R.id.llMyAccptence:
			if (mPreferences.contains("userName") && mPreferences.contains("userPassWord")) {
				_Intent.setClass(getActivity(), MyAcceptTaskFragmentActivity.class);
				startActivity(_Intent);
			} else {
				_Intent.setClass(getActivity(), LoginAndRegisterFragmentActivity.class);
				startActivity(_Intent);
			}
			break;
		// 进入服务提供人页面
		case R.id.llServiceProvider:
			if (mPreferences.contains("userName") && mPreferences.contains("userPassWord")) {
				_Intent.setClass(getActivity(), ServiceProviderFragmentActivity.class);
				startActivity(_Intent);
			} else {
				_Intent.setClass(getActivity(), LoginAndRegisterFragmentActivity.class);
				startActivity(_Intent);
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls this for each posted EventBean while the fragment is registered.
	 */
	public void onEvent(EventBean eventBean) {
		String _Tag = eventBean.getTag();
		if (_Tag.equals(EVENT_BUS_TAG_2)) {

		}
	}

	private void autoSlidShow() {
		String homeSlidUrl = "https://api.example/api/Home/getAdList/token/YOUR_API_TOKEN/tag/task";
		JsonObjectRequest homeSlidJsonRequest = new JsonObjectRequest(Request.Method.GET, homeSlidUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						try {

							List<AppAdModel> _AppAdModels = new ArrayList<AppAdModel>();
							// The response must hold a "result" array; if that key is missing, a
							// JSONException jumps to the catch and the pager is left as it was.
							JSONArray _JsonArray = arg0.getJSONArray("result");
							int _JsonArraySize = _JsonArray.length();
							for (int i = 0; i < _JsonArraySize; i++) {
								// Every element needs all five string keys; one element missing a
								// key throws, which aborts the whole list, so no ads are shown.
								_AppAdModels.add(new AppAdModel(_JsonArray.getJSONObject(i).getString("id"),
										_JsonArray.getJSONObject(i).getString("title"),
										_JsonArray.getJSONObject(i).getString("img_src"),
										_JsonArray.getJSONObject(i).getString("url"),
										_JsonArray.getJSONObject(i).getString("tag")));
							}

							/**
							 * 判断是否有数据，如果没有数据，
							 * 隐藏布局，如果有数据的话，加载布局，填充数据.
							 */
							if (_AppAdModels == null || _AppAdModels.isEmpty()) {
								// An empty "result" array hides the banner completely instead of
								// showing an empty pager.
								vpAutoScrollView.setVisibility(View.GONE);
								return;
							}

							vpAutoScrollView.setAdapter(new ImagePagerAdapter(getActivity(), _AppAdModels));
							// 5000 ms means the banner moves to the next image every 5 seconds.
							vpAutoScrollView.setInterval(5000L);
							vpAutoScrollView.startAutoScroll();
							vpAutoScrollView.setCurrentItem(0);
							vpAutoScrollView.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							// Parse failures are only printed; the user sees no message.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network failures are only logged, and the banner keeps whatever
						// visibility the layout gave it.
						Log.i(TAG, arg0.toString());
					}
				});
		mRequestQueue.add(homeSlidJsonRequest);
	}
}
