/*
 * Process-wide singleton. The first get call fixes the directory under that context's cache dir
 * and creates it with mkdirs. Later calls return the same instance whatever context they pass.
 */
package com.zalmenia.buytime_android.utils;

import android.content.Context;

import java.io.File;

/**
 * 本地缓存，缓存目录在应用的 cache 目录下
 */
public class ACache {

	private static ACache mInstance;
	private final File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
		mCacheDir.mkdirs();
	}

	public static ACache get(Context ctx) {
		if (mInstance == null) {
			mInstance = new ACache(new File(ctx.getCacheDir(), "ACache"));
		}
		return mInstance;
	}
}
