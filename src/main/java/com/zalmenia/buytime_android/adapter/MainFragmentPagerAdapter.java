/*
 * Shows one Fragment per ViewPager page. instantiateItem and destroyItem queue attach, add, detach
 * or remove steps on a single shared transaction. finishUpdate commits that transaction and runs
 * it at once. setPrimaryItem keeps exactly one fragment marked visible.
 */
package com.zalmenia.buytime_android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 每页一个 Fragment 的 PagerAdapter，行为同 FragmentPagerAdapter：离开的页面 detach，回来时 attach，
 * 当前页 setUserVisibleHint(true)，其余页 false。
 * 不同之处：Fragment 的 tag 按实例（System.identityHashCode）而不是按位置生成。
 * 这样在同一个 FragmentManager 上换一个装着新 Fragment 的 adapter 时（MainActivity.updateViewPager），
 * 显示的是新的实例，而不是按位置找回的旧 Fragment；已不在列表中的旧 Fragment 被 remove。
 */
public class MainFragmentPagerAdapter extends PagerAdapter {
	private final FragmentManager mFragmentManager;
	private final ArrayList<Fragment> mFragments;
	/**
	 * Shared by instantiateItem and destroyItem within one update pass. It is opened on first use,
	 * and finishUpdate commits it and resets it to null.
	 */
	private FragmentTransaction mCurTransaction = null;
	private Fragment mCurrentPrimaryItem = null;

	public MainFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		this.mFragmentManager = fm;
		this.mFragments = fragments;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		Fragment fragment = mFragments.get(position);
		// Example: a container with id 5 and a fragment whose identity hash is 12345 give
		// "android:switcher:5:12345". The same instance always maps to the same tag.
		String name = makeFragmentName(container.getId(), fragment);
		// A tag that is already registered means this instance was added before and later
		// detached, so attaching it again is enough.
		if (mFragmentManager.findFragmentByTag(name) != null) {
			mCurTransaction.attach(fragment);
		} else {
			mCurTransaction.add(container.getId(), fragment, name);
		}
		// Every page except the current one starts hidden. setPrimaryItem switches the chosen page
		// on afterwards.
		if (fragment != mCurrentPrimaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		// Fragments still in the list are only detached, so their state survives for the next
		// attach. Fragments no longer in the list are removed from the manager.
		if (mFragments.contains(object)) {
			mCurTransaction.detach((Fragment) object);
		} else {
			// 列表已换成新的 Fragment，旧的不会再显示
			mCurTransaction.remove((Fragment) object);
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// commitAllowingStateLoss lets paging happen after the activity has saved its state
			// without throwing. executePendingTransactions creates the fragment views right away,
			// which isViewFromObject needs.
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page matches when its view is the root view of the fragment returned by
		// instantiateItem.
		return ((Fragment) object).getView() == view;
	}

	private static String makeFragmentName(int viewId, Fragment fragment) {
		return "android:switcher:" + viewId + ":" + System.identityHashCode(fragment);
	}
}
