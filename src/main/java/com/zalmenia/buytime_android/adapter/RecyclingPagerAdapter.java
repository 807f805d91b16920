/*
 * Pager adapter that keeps removed page views in a pool and hands them back to the subclass's
 * getView as convertView, so pages reuse views instead of building new ones.
 */
package com.zalmenia.buytime_android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 复用页面 View 的 PagerAdapter：移出 ViewPager 的页面放回回收池，
 * 下一次 getView 时作为 convertView 交给子类重新填充。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
	private List<View> mRecycledViews = new ArrayList<View>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Takes the most recently recycled view. When the pool is empty it passes null, and
		// getView must then create a new view.
		View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(mRecycledViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// The view is detached from the container before it enters the pool, so it can be added
		// again later.
		mRecycledViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the view itself.
		return view == object;
	}

	public abstract View getView(int position, View convertView, ViewGroup container);
}
