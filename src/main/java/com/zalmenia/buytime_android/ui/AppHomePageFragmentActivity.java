/*
 * Home page fragment holding an auto-scrolling ad banner and three entry tiles. onCreate takes the
 * shared request queue from the application, and onCreateView inflates the layout, sends the
 * banner request and wires the tiles. The banner request runs asynchronously. Its response builds
 * ad models and, if there are any, feeds them to the pager and starts scrolling; otherwise it
 * hides the pager. The request is tagged with the host activity so onDestroy can cancel it while
 * it is still pending.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.ImagePagerAdapter;
import com.zalmenia.buytime_android.model.AppAdModel;
import com.zalmenia.buytime_android.utils.AnimationUtils;
import com.zalmenia.buytime_android.widget.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用相关页面
 *
 */

public class AppHomePageFragmentActivity extends Fragment
implements View.OnClickListener{

	private static final String TAG = "AppHomePageFragment";
	
	private LinearLayout mFindDemand;
	private LinearLayout mFindService;
	private LinearLayout mHomeSendTask;
	//自动滚动视图
	private AutoScrollViewPager mViewPager;
	/** * 请求队列
	 */
	private RequestQueue mRequestQueue;

	/** * app全局context
	 */
	AppContext mAppContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The queue is taken before super.onCreate, so it already exists when onCreateView sends
		// the banner request.
		mAppContext = (AppContext) getActivity().getApplication();
		mRequestQueue = mAppContext.getRequestQueue();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.app_home_page_layout, container, false);
		autoSlidShow(rootView);
		initView(rootView);
		return rootView;
	}
	private void initView(View view){
		mFindDemand = (LinearLayout)view.findViewById(R.id.tvFindDemand);
		mFindService = (LinearLayout)view.findViewById(R.id.tvFindService);
		mHomeSendTask = (LinearLayout)view.findViewById(R.id.llHomeSendTask);
		AnimationUtils.scaleOutAnimation(mHomeSendTask);
		AnimationUtils.scaleOutAnimation(mFindDemand);
		AnimationUtils.scaleOutAnimation(mFindService);
		mFindService.setOnClickListener(this);
		mFindDemand.setOnClickListener(this);
		mHomeSendTask.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Each of the three tiles opens its own activity with the same in/out transition. Any
		// other id does nothing.
		switch (v.getId()) {
		case R.id.llHomeSendTask:
			intent = new Intent(getActivity(),SelectTaskTypeFragmentActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in, R.anim.out);
			break;
		case R.id.tvFindService:
			intent = new Intent(getActivity(),BuyTimeServiceListFragmentActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in, R.anim.out);
			break;
		case R.id.tvFindDemand:
			intent = new Intent(getActivity(),TaskListPageFragmentActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in, R.anim.out);
			break;

		default:
			break;
		}

	}
	/**
	 * 加载轮播视图
	 */
	private void autoSlidShow(View rootView){
		mViewPager = (AutoScrollViewPager)rootView.findViewById(R.id.vpAutoScrollView1);
		AnimationUtils.scaleOutAnimation(mViewPager);
		String homeSlidUrl = "http://api.example/api/Home/getAdList/token/YOUR_API_TOKEN/tag/home";
		JsonObjectRequest homeSlidJsonRequest = new JsonObjectRequest(
				JsonObjectRequest.Method.GET, homeSlidUrl,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							List<AppAdModel> adModels = new ArrayList<AppAdModel>();
							// A missing result array, or any item lacking one of the five keys,
							// throws. The catch logs it and the pager keeps its earlier state.
							JSONArray jsonArray = response.getJSONArray("result");
							AppAdModel appAdModel = null;
							JSONObject nodeJsonObject = null;
							int jsonArraySize = jsonArray.length();
							for (int i = 0; i < jsonArraySize; i++) {
								nodeJsonObject = jsonArray.getJSONObject(i);
								appAdModel = new AppAdModel(nodeJsonObject.getString("id"), 
										nodeJsonObject.getString("title"), 
										nodeJsonObject.getString("img_src"), 
										nodeJsonObject.getString("url"), 
										nodeJsonObject.getString("tag"));
								adModels.add(appAdModel);
							}
							// An empty result array hides the banner instead of showing an empty
							// pager.
							if (adModels == null || adModels.isEmpty()) {
								mViewPager.setVisibility(View.GONE);
								return;
							}
							//设置viewpager显示
							mViewPager.setAdapter(new ImagePagerAdapter(getActivity(),adModels));
							mViewPager.setInterval(5000);
							mViewPager.startAutoScroll();
							mViewPager.setCurrentItem(0);
							mViewPager.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						// Errors are only logged, and the pager keeps whatever visibility the
						// layout gave it.
						Log.i(TAG, error.toString());
					}
				});
		//将请求加入到请求队列中
		homeSlidJsonRequest.setTag(getActivity());
		mRequestQueue.add(homeSlidJsonRequest);
	}
	@Override
	public void onDestroy() {
		// This cancels the banner request if it is still pending, so its response does not reach
		// the pager of a destroyed fragment.
		mRequestQueue.cancelAll(getActivity());
		super.onDestroy();
	}
}
