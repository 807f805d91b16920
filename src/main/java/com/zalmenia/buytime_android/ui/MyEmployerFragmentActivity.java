/*
 * Hosts three task-list fragments in a ViewPager behind a three-item top menu, with all tasks at
 * position 0, ongoing at 1 and completed at 2. Tapping a menu block and swiping a page both
 * recolour through resetMenuTextStatus followed by cutoverMenuTextColor, so one title is
 * highlighted at a time. The reply dot is shown or hidden from the launching intent's replyCount
 * extra.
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
 * 我发布的任务首页
 */
public class MyEmployerFragmentActivity extends BaseFragmentActivity {

    /**
     * ViewPager
     */
    private ViewPager myEmployerPager;

    /**
     * 顶部导航列表
     */
    private ArrayList<Fragment> mFragmentLists;

    /**
     * 全部任务
     */
    private TextView mAllTaskPageName;
    private LinearLayout llAllTaskTopMenuBlock;

    /**
     * 正在进行中的任务
     */
    private TextView mOngoingTaskPageName;
    private LinearLayout llOngoingTaskTopMenuBlock;

    /**
     * 已完成的任务
     */
    private TextView mCompletedTaskPageName;
    private LinearLayout llCompletedTaskTopMenuBlock;

    /**
     * 有回复时显示的提示点
     */
    private View mShurtHot;

    //当前页卡编号
    private int mCurrIndex = 0;

    /**
     * The layout must be set before initView looks up its views, and initView must run before
     * initDatas, which uses mShurtHot.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_employer_task_layout);
        appCommonedBack();
        setTitleAndRightShare("我的发布", false);
        initView();
        initDatas();
    }

    private void initView() {
        myEmployerPager = (ViewPager) findViewById(R.id.vpUserOngoingTask);
        mAllTaskPageName = (TextView) findViewById(R.id.tvAllTaskPageName);
        mOngoingTaskPageName = (TextView) findViewById(R.id.tvOngoingPageName);
        mCompletedTaskPageName = (TextView) findViewById(R.id.tvCompletedTaskPageName);
        llAllTaskTopMenuBlock = (LinearLayout) findViewById(R.id.llAllTaskTopMenuBlock);
        llOngoingTaskTopMenuBlock = (LinearLayout) findViewById(R.id.llOngoingTaskTopMenuBlock);
        llCompletedTaskTopMenuBlock = (LinearLayout) findViewById(R.id.llCompletedTaskTopMenuBlock);
        // Each block carries the page index it selects, matching the fragment order built in
        // initViewPager.
        llAllTaskTopMenuBlock.setOnClickListener(new TopMenuClick(0));
        llOngoingTaskTopMenuBlock.setOnClickListener(new TopMenuClick(1));
        llCompletedTaskTopMenuBlock.setOnClickListener(new TopMenuClick(2));
        mShurtHot = findViewById(R.id.vwShurtHot);
        mAllTaskPageName.setText("所有任务");
        mOngoingTaskPageName.setText("进行中");
        mCompletedTaskPageName.setText("已完成");
        initViewPager();
    }

    /**
     * A missing extra reads as 0, so the dot is hidden; for example replyCount 3 shows it, while 0
     * or any negative count hides it.
     */
    private void initDatas() {
        Intent _Intent = getIntent();
        if (_Intent != null) {
            int replyCount = _Intent.getIntExtra("replyCount", 0);
            if (replyCount > 0) {
                mShurtHot.setVisibility(View.VISIBLE);
            } else {
                mShurtHot.setVisibility(View.GONE);
            }
        }
    }

    private void initViewPager() {
        // The add order fixes page positions 0, 1 and 2, which TopMenuClick indices and
        // cutoverMenuTextColor cases rely on.
        mFragmentLists = new ArrayList<>();
        mFragmentLists.add(new MyEmployerAllTaskFragment());
        mFragmentLists.add(new MyEmployerOngoingTaskFragment());
        mFragmentLists.add(new MyEmployerCompletedtaskFragment());
        myEmployerPager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), mFragmentLists));
        myEmployerPager.setCurrentItem(0);
        // With three pages, a limit of 2 keeps every fragment alive whichever page is shown, so
        // each one's view is created and its first page requested without waiting for a swipe.
        myEmployerPager.setOffscreenPageLimit(2);
        // The first highlight is set by hand because the listener is attached only after the
        // adapter and page 0 are in place, so onPageSelected does not fire for it.
        resetMenuTextStatus();
        cutoverMenuTextColor(0);
        myEmployerPager.setOnPageChangeListener(new MyEmployerPagerOnChangeListener());
    }

    /**
     * 顶部菜单点击事件
     */
    private class TopMenuClick implements View.OnClickListener {

        private int index = 0;

        public TopMenuClick(int menuIndex) {
            this.index = menuIndex;
        }

        /**
         * Jumps without animation and recolours right away; if the page really changes, the
         * pager's onPageSelected repeats the same recolouring for the same index.
         */
        @Override
        public void onClick(View view) {
            myEmployerPager.setCurrentItem(index, false);
            resetMenuTextStatus();
            cutoverMenuTextColor(index);
        }
    }

    /**
     * ViewPager OnPageChangeListener
     */
    private class MyEmployerPagerOnChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        /**
         * Greys every title first so the previous selection loses its highlight, then colours the
         * new one.
         */
        @Override
        public void onPageSelected(int i) {
            resetMenuTextStatus();
            mCurrIndex = i;
            cutoverMenuTextColor(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * 高亮选中的顶部菜单
     *
     * @param position 位置
     */
    private void cutoverMenuTextColor(int position) {
        // A position other than 0, 1 or 2 highlights nothing, leaving every title grey after the
        // reset.
        switch (position) {
            case 0:
                mAllTaskPageName.setTextColor(Color.parseColor("#3AB3DC"));
                break;
            case 1:
                mOngoingTaskPageName.setTextColor(Color.parseColor("#3AB3DC"));
                break;
            case 2:
                mCompletedTaskPageName.setTextColor(Color.parseColor("#3AB3DC"));
                break;
        }
    }

    /**
     * 重置菜单颜色
     */
    private void resetMenuTextStatus() {
        mAllTaskPageName.setTextColor(Color.parseColor("#9D9E9E"));
        mOngoingTaskPageName.setTextColor(Color.parseColor("#9D9E9E"));
        mCompletedTaskPageName.setTextColor(Color.parseColor("#9D9E9E"));
    }
}
