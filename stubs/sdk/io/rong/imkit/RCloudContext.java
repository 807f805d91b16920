/*
 * Stand-in for the RongCloud IM kit context (io.rong.imkit.RCloudContext), which is not served here.
 * Only the members the app calls: the cache of known users, read by RongIM for conversation titles.
 */
package io.rong.imkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.imlib.RongIMClient;

public class RCloudContext {

	private static final RCloudContext sInstance = new RCloudContext();

	private final Map<String, RongIMClient.UserInfo> mUserInfoCache = new ConcurrentHashMap<String, RongIMClient.UserInfo>();

	public static RCloudContext getInstance() {
		return sInstance;
	}

	public Map<String, RongIMClient.UserInfo> getUserInfoCache() {
		return mUserInfoCache;
	}
}
