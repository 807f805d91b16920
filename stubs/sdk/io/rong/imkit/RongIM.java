/*
 * Stand-in for the RongCloud IM kit (io.rong.imkit.RongIM), the chat service, which is not served here.
 * Only the members the app calls. connect always succeeds (status CONNECTED); startPrivateChat opens no
 * chat screen, it records a conversation with that user for the connected token, kept in the
 * SharedPreferences file "RongIM" (newest first); getConversationList returns the recorded ones. A shown
 * conversation list re-reads its titles whenever the app installs a new user-info provider.
 * Callbacks arrive on the main thread.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imlib.RongIMClient;

/**
 * One shared instance holds the application context, the connected token and the registered list
 * refresh, while the user-info provider and behaviour listener are static. Conversations live on
 * the device as a comma-joined list of user ids under a key built from the token. Calls made
 * before connect or after disconnect therefore share the key with no token. Reads give an empty
 * list until init or startPrivateChat has set a context. Titles come from the provider, then the
 * RCloudContext cache, then the bare id.
 */
public class RongIM {

	private static final RongIM sInstance = new RongIM();

	private static GetUserInfoProvider sUserInfoProvider;
	private static ConversationBehaviorListener sConversationBehaviorListener;

	private final RongIMClient mRongIMClient = new RongIMClient();
	private Context mContext;
	private volatile String mToken;
	private ConnectionStatusListener mConnectionStatusListener;
	private OnSendMessageListener mSendMessageListener;
	private volatile Runnable mListRefresh;

	public static void init(Context context) {
		sInstance.mContext = context.getApplicationContext();
	}

	public static RongIM getInstance() {
		return sInstance;
	}

	/** 无聊天服务器：连接总是成功，token 即用户标识 */
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		sInstance.mToken = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(token);
				sInstance.notifyStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
			}
		});
	}

	public void disconnect() {
		mToken = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notifyStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
			}
		});
	}

	private void notifyStatus(ConnectionStatusListener.ConnectionStatus status) {
		if (mConnectionStatusListener != null) {
			mConnectionStatusListener.onChanged(status);
		}
	}

	/** 记录与该用户的会话（置顶），不打开聊天界面 */
	public void startPrivateChat(Context context, String targetUserId, String title) {
		mContext = context.getApplicationContext();
		List<String> ids = readTargetIds();
		ids.remove(targetUserId);
		ids.add(0, targetUserId);
		getStore().edit().putString(storeKey(), TextUtils.join(",", ids)).commit();
	}

	/** 本地记录的会话，最新的在前 */
	public List<RongIMClient.Conversation> getConversationList() {
		List<RongIMClient.Conversation> conversations = new ArrayList<RongIMClient.Conversation>();
		for (String targetId : readTargetIds()) {
			conversations.add(new RongIMClient.Conversation(targetId, getUserName(targetId)));
		}
		return conversations;
	}

	private String getUserName(String userId) {
		RongIMClient.UserInfo userInfo = null;
		if (sUserInfoProvider != null) {
			userInfo = sUserInfoProvider.getUserInfo(userId);
		}
		if (userInfo == null) {
			userInfo = RCloudContext.getInstance().getUserInfoCache().get(userId);
		}
		return userInfo != null && !TextUtils.isEmpty(userInfo.getName()) ? userInfo.getName() : userId;
	}

	private List<String> readTargetIds() {
		List<String> ids = new ArrayList<String>();
		if (mContext == null) {
			return ids;
		}
		String stored = getStore().getString(storeKey(), "");
		if (stored.length() > 0) {
			ids.addAll(Arrays.asList(stored.split(",")));
		}
		return ids;
	}

	private SharedPreferences getStore() {
		return mContext.getSharedPreferences("RongIM", Context.MODE_PRIVATE);
	}

	private String storeKey() {
		return "conversations_" + (mToken == null ? "" : mToken);
	}

	public RongIMClient getRongIMClient() {
		return mRongIMClient;
	}

	public void setConnectionStatusListener(ConnectionStatusListener listener) {
		mConnectionStatusListener = listener;
	}

	/** 无聊天界面，不会发送消息，监听只被保存 */
	public void setSendMessageListener(OnSendMessageListener listener) {
		mSendMessageListener = listener;
	}

	public static void setGetUserInfoProvider(GetUserInfoProvider provider, boolean isCacheUserInfo) {
		sUserInfoProvider = provider;
		Runnable listRefresh = sInstance.mListRefresh;
		if (listRefresh != null) {
			new Handler(Looper.getMainLooper()).post(listRefresh);
		}
	}

	/** 最近显示的会话列表登记于此：用户信息有更新时刷新标题 */
	public void setConversationListRefresh(Runnable listRefresh) {
		mListRefresh = listRefresh;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		sConversationBehaviorListener = listener;
	}

	public interface GetUserInfoProvider {
		RongIMClient.UserInfo getUserInfo(String userId);
	}

	public interface ConversationBehaviorListener {
		boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType, RongIMClient.UserInfo user);

		boolean onClickMessage(Context context, RongIMClient.Message message);
	}

	public interface OnSendMessageListener {
		RongIMClient.Message onSent(RongIMClient.Message message);
	}

	public interface ConnectionStatusListener {

		void onChanged(ConnectionStatus status);

		enum ConnectionStatus {
			CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
		}
	}
}
