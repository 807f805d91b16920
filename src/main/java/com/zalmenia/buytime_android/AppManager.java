/*
 * Keeps one shared stack of live activities, so any screen can close the topmost activity or every
 * activity, for example to quit the app. Activities are pushed when created and removed when
 * destroyed. Both finish methods pop an entry before calling finish(), so the later removal on
 * destroy finds nothing and changes nothing.
 */
package com.zalmenia.buytime_android;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 * BaseFragmentActivity 在 onCreate 时入栈，在 onDestroy 时出栈。
 */
public class AppManager {

	private static AppManager instance;
	// Activity栈，栈顶为当前显示的页面
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		// Created on the first call; every caller after that shares the same instance and stack.
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从堆栈移除Activity（页面销毁时）
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束当前Activity（堆栈中最后一个压入的）
	 */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			// The entry is popped before finish() so the stack no longer holds it when the
			// activity's destroy callback runs.
			activityStack.pop().finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// Empties the stack from the top down, so the most recently opened activity is finished
		// first.
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}
}
