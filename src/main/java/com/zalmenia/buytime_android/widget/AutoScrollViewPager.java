/*
 * ViewPager that pages itself forward on a timer. The task reposts itself on each run;
 * startAutoScroll starts it, and detaching from the window stops it.
 */
package com.zalmenia.buytime_android.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager：每隔 interval 毫秒翻到下一页，最后一页之后回到第一页；
 * 离开窗口时停止轮播
 */
public class AutoScrollViewPager extends ViewPager {

	private long mInterval = 3000;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// With three pages, (2 + 1) % 3 wraps from the last page back to 0. With fewer
				// than two pages, the task only reschedules itself.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void startAutoScroll() {
		// Removing the task first keeps repeated calls from starting a second self-reposting chain
		// that would page twice as often.
		removeCallbacks(mScrollTask);
		postDelayed(mScrollTask, mInterval);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}
}
