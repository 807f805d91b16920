/*
 * Stand-in for the RongCloud IM library client (io.rong.imlib.RongIMClient), which is not served here.
 * Only the members the app calls. There is no chat server: conversations are the ones the app
 * started with RongIM.startPrivateChat, kept on the device by RongIM; no message ever arrives.
 */
package io.rong.imlib;

import java.util.List;

import io.rong.imkit.RongIM;

public class RongIMClient {

	private OnReceiveMessageListener mReceiveMessageListener;

	/** 本地记录的会话列表 */
	public List<Conversation> getConversationList() {
		return RongIM.getInstance().getConversationList();
	}

	public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		mReceiveMessageListener = listener;
	}

	public interface OnReceiveMessageListener {
		void onReceived(Message message, int left);
	}

	public static abstract class ConnectCallback {

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public enum ErrorCode {
			UNKNOWN("未知错误");

			private final String mMessage;

			ErrorCode(String message) {
				mMessage = message;
			}

			public String getMessage() {
				return mMessage;
			}
		}
	}

	public enum ConversationType {
		PRIVATE
	}

	/** 一对一会话 */
	public static class Conversation {
		private final String mTargetId;
		private final String mConversationTitle;

		public Conversation(String targetId, String conversationTitle) {
			mTargetId = targetId;
			mConversationTitle = conversationTitle;
		}

		public String getTargetId() {
			return mTargetId;
		}

		public String getConversationTitle() {
			return mConversationTitle;
		}
	}

	public static class Message {
		private String mTargetId;
		private MessageContent mContent;

		public String getTargetId() {
			return mTargetId;
		}

		public MessageContent getContent() {
			return mContent;
		}
	}

	public static abstract class MessageContent {

		public abstract byte[] encode();

		public abstract String getPushContent();
	}

	public static class UserInfo {
		private final String mUserId;
		private final String mName;
		private final String mPortraitUri;

		public UserInfo(String userId, String name, String portraitUri) {
			mUserId = userId;
			mName = name;
			mPortraitUri = portraitUri;
		}

		public String getUserId() {
			return mUserId;
		}

		public String getName() {
			return mName;
		}
	}
}
