/*
 * Shows the user's accepted tasks as three swipeable fragment pages under a three-block top menu.
 * Tapping a block and swiping a page both run the same two steps: resetMenuTextStatus sets every
 * label to the default color, then cutoverMenuTextColor highlights the label for the current
 * index. That order matters, since reversing it would paint the highlight over with the default
 * color. The view mShurtHot is shown or hidden once, from an Intent extra read in initDatas.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.MainFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * @Description: 我的参与
 */
public class MyAcceptTaskFragmentActivity extends BaseFragmentActivity{
	
	/**
	 * Holds the three fragments; the order they are added in initViewPager defines page indexes 0
	 * to 2, which the top menu and the color switch both rely on.
	 */
	private ViewPager myAcceptTaskPager = null;
	private ArrayList<Fragment> mFragmentLists = null;
	
	private TextView mAllTaskPageName = null;
	private TextView mOngoingTaskPageName = null;
	private TextView mCompletedTaskPageName = null;
	/**
	 * Its visibility is set only in initDatas, from the "isNewCount" extra.
	 */
	private View mShurtHot = null;
	
	//顶部菜单块
	 private LinearLayout llAllTaskTopMenuBlock;
	 private LinearLayout llOngoingTaskTopMenuBlock;
	 private LinearLayout llCompletedTaskTopMenuBlock;
	
	//记录当前页面索引
	private int mCurrIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain every id looked up in initView, or findViewById returns null and
		// the following calls throw.
		setContentView(R.layout.my_employer_task_layout);
		appCommonedBack();
		setTitleAndRightShare("我的参与", false);
		// initView must run first, because initDatas uses mShurtHot, which initView looks up.
		initView();
		initDatas();
	}

	private void initView() {
		myAcceptTaskPager = (ViewPager) findViewById(R.id.vpUserOngoingTask);
		mAllTaskPageName = (TextView) findViewById(R.id.tvAllTaskPageName);
		mOngoingTaskPageName = (TextView) findViewById(R.id.tvOngoingPageName);
		mCompletedTaskPageName = (TextView) findViewById(R.id.tvCompletedTaskPageName);
		llAllTaskTopMenuBlock = (LinearLayout) findViewById(R.id.llAllTaskTopMenuBlock);
		llOngoingTaskTopMenuBlock = (LinearLayout) findViewById(R.id.llOngoingTaskTopMenuBlock);
		llCompletedTaskTopMenuBlock = (LinearLayout) findViewById(R.id.llCompletedTaskTopMenuBlock);
		// These indexes must match the fragment order in initViewPager: 0 is all tasks, 1 ongoing,
		// 2 completed.
		llAllTaskTopMenuBlock.setOnClickListener(new TopMenuClick(0));
		llOngoingTaskTopMenuBlock.setOnClickListener(new TopMenuClick(1));
		llCompletedTaskTopMenuBlock.setOnClickListener(new TopMenuClick(2));
		mShurtHot =findViewById(R.id.vwShurtHot);
		mAllTaskPageName.setText("所有任务");
		mOngoingTaskPageName.setText("进行中");
		mCompletedTaskPageName.setText("已完成");
		initViewPager();
	}
	
	private void initDatas(){
		Intent _Intent = getIntent();
		if(_Intent!=null){
			// A missing extra gives 0, which hides the view; only the exact value 2 shows it, so 1
			// or 3 also hide it.
			int isNewCount = _Intent.getIntExtra("isNewCount", 0);
			if(isNewCount==2){
				mShurtHot.setVisibility(View.VISIBLE);
			}else{
				mShurtHot.setVisibility(View.GONE);
			}
		}
		
	}
	
	private void initViewPager() {
		mFragmentLists = new ArrayList<Fragment>();
		mFragmentLists.add(new MyAcceptAllTaskFragment());
		mFragmentLists.add(new MyAcceptOngoingTaskFragment());
		mFragmentLists.add(new MyAcceptCompletedTaskFragment());
		myAcceptTaskPager.setAdapter(new MainFragmentPagerAdapter(
				getSupportFragmentManager(), mFragmentLists));
		// The page listener is attached only after this call, so no onPageSelected fires here;
		// that is why the first label is highlighted by hand just below.
		myAcceptTaskPager.setCurrentItem(0);
		// With three pages, a limit of 2 keeps both neighbours of any page alive, so all three
		// fragments keep their views while the user moves between tabs.
		myAcceptTaskPager.setOffscreenPageLimit(2);
		resetMenuTextStatus();//重置颜色
		cutoverMenuTextColor(0);
		myAcceptTaskPager.setOnPageChangeListener(new MyEmployerPagerOnChangeListener());
	}
	
	private class TopMenuClick implements View.OnClickListener{
		
		private int index = 0;
		
		public TopMenuClick(int i){
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			// Passing false jumps without animation. If the page changes, onPageSelected repeats
			// the reset and highlight, and since both are plain color sets, doing them twice gives
			// the same result.
			myAcceptTaskPager.setCurrentItem(index, false);
			resetMenuTextStatus();
			cutoverMenuTextColor(index);
		}
		
	}
	
	//切换页面
	private class MyEmployerPagerOnChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			resetMenuTextStatus();
			mCurrIndex = position;
			cutoverMenuTextColor(position);
		}
		
	}
	
	/**
	 * Only indexes 0 to 2 get a highlight; any other value leaves every label in the default color
	 * set by resetMenuTextStatus.
	 */
	private void cutoverMenuTextColor(int currIndex){
		switch (currIndex) {
		case 0:
			mAllTaskPageName.setTextColor(Color.parseColor("#3AB3DC"));
			break;
		case 1:
			mOngoingTaskPageName.setTextColor(Color.parseColor("#3AB3DC"));
			break;
		case 2:
			mCompletedTaskPageName.setTextColor(Color.parseColor("#3AB3DC"));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Must be called before cutoverMenuTextColor so that only one label ends up highlighted.
	 */
	private void resetMenuTextStatus(){
		mAllTaskPageName.setTextColor(Color.parseColor("#9D9E9E"));
		mOngoingTaskPageName.setTextColor(Color.parseColor("#9D9E9E"));
		mCompletedTaskPageName.setTextColor(Color.parseColor("#9D9E9E"));
	}

}
