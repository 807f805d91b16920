/*
 * Stand-in for the Umeng app update check (com.umeng.update.UmengUpdateAgent), not served here.
 * There is no update server: update does nothing, forceUpdate tells the listener "no update"
 * (status 1) on the main thread.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sUpdateListener;

	/** 静默检查：无更新服务器，什么也不做 */
	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sUpdateListener != null) {
					sUpdateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	/** 从不会有更新可显示 */
	public static void showUpdateDialog(Context context, UpdateResponse updateResponse) {
	}
}
