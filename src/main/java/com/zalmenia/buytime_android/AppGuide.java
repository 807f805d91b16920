/*
 * Four-page first-run guide: onCreate marks the guide as seen in the "user" preferences, then
 * builds the pager and its page indicator. initView collects the four dot views in page order and
 * registers this activity as page listener. initDatas must run after it because it uses both the
 * pager and the dot list. onPageSelected repaints the dots so only the one at the selected index
 * is red, which relies on the dot list and fragment list having the same length and order.
 */
package com.zalmenia.buytime_android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalmenia.buytime_android.guide.Guide1Fragment;
import com.zalmenia.buytime_android.guide.Guide2Fragment;
import com.zalmenia.buytime_android.guide.Guide3Fragment;
import com.zalmenia.buytime_android.guide.Guide4Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * 程序向导
 */
public class AppGuide extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	// 全局Context
	private AppContext mAppContext;
	// 本地首选项
	private SharedPreferences mPreferences;
	// View-控件
	private ViewPager vpAppGuide;
	// 引导圆点
	private View vwGuideDot1;
	private View vwGuideDot2;
	private View vwGuideDot3;
	private View vwGuideDot4;
	// 引导圆点List
	List<View> mViewGuideDots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_guide);
		mAppContext = (AppContext) getApplicationContext();
		mPreferences = mAppContext.getSharedPreferences("user");
		// The flag is cleared as soon as the guide opens, so AppStart sends later launches
		// straight to MainActivity even if this guide is left before its last page. The key
		// spelling must match the one AppStart reads.
		mPreferences.edit().putBoolean("isFristGo", false).commit();
		initView();
		initDatas();
	}

	/**
	 * 初始化布局View视图
	 */
	private void initView() {
		vpAppGuide = (ViewPager) findViewById(R.id.vpAppGuide);

		vwGuideDot1 = findViewById(R.id.vwGuideDot1);
		vwGuideDot2 = findViewById(R.id.vwGuideDot2);
		vwGuideDot3 = findViewById(R.id.vwGuideDot3);
		vwGuideDot4 = findViewById(R.id.vwGuideDot4);

		mViewGuideDots = new ArrayList<View>();

		mViewGuideDots.add(vwGuideDot1);
		mViewGuideDots.add(vwGuideDot2);
		mViewGuideDots.add(vwGuideDot3);
		mViewGuideDots.add(vwGuideDot4);

		vpAppGuide.setOnPageChangeListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new Guide1Fragment());
		fragments.add(new Guide2Fragment());
		fragments.add(new Guide3Fragment());
		fragments.add(new Guide4Fragment());
		vpAppGuide.setAdapter(new AppGuideViewPagerAdaptyer(
				getSupportFragmentManager(), fragments));
		vpAppGuide.setCurrentItem(0);
		// A limit of 3 keeps all four pages (the current one plus three) alive, so swiping back
		// and forth does not recreate guide fragments.
		vpAppGuide.setOffscreenPageLimit(3);
		// Selecting page 0 at start does not change the page, so onPageSelected is not called for
		// it and its dot is painted here.
		mViewGuideDots.get(0).setBackgroundResource(
				R.drawable.guide_red_round_mark);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Every dot is reset to white first, so the previously red one is cleared before the new
		// one is marked.
		for (View view : mViewGuideDots) {
			view.setBackgroundResource(R.drawable.guide_white_round_mark);
		}
		mViewGuideDots.get(position).setBackgroundResource(
				R.drawable.guide_red_round_mark);
	}

	/**
	 * Serves the prebuilt fragment list; getItem returns the same instances it was given instead
	 * of creating new ones.
	 */
	private class AppGuideViewPagerAdaptyer extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public AppGuideViewPagerAdaptyer(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
