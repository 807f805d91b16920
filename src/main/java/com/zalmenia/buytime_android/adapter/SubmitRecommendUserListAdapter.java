/*
 * Shows recommended users, each with an icon, a display name, a deal count, an area and a profile,
 * and gives each row a button that opens a private chat with that user. Each row's click listener
 * keeps its own user id and name. The click posts the chat start to a Handler held by the adapter.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.SubmitRecommendUserModel;
import com.zalmenia.buytime_android.utils.ImageHttp;

import io.rong.imkit.RongIM;

import java.util.List;

public class SubmitRecommendUserListAdapter extends CommonAdapter {
	private static final String TAG = SubmitRecommendUserListAdapter.class
			.getSimpleName();
	/**
	 * Kept apart from the base adapter so the click listener can pass it to RongIM when it starts
	 * a chat.
	 */
	private Context mContext;
	/**
	 * Created with no argument, so it is bound to the looper of the thread that builds the
	 * adapter. Posted chat starts run on that thread.
	 */
	private Handler mHandler = new Handler();

	public SubmitRecommendUserListAdapter(Context mContext,
			List<SubmitRecommendUserModel> mLists) {
		super(mContext, mLists, R.layout.submit_recommend_list_item);
		this.mContext = mContext;
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		ImageHttp.displayTaskListImageView(((SubmitRecommendUserModel) object)
				.getIcon(), (ImageView) holder
				.getView(R.id.ivSubmitRecommendUserIcon));
		String userName;
		// The real name is preferred, and the user name is the fallback when it is empty. The
		// chosen name is also used in the chat title.
		if (((SubmitRecommendUserModel) object).getRealName().equals("")) {
			userName = ((SubmitRecommendUserModel) object).getUserName();
		} else {
			userName = ((SubmitRecommendUserModel) object).getRealName();
		}
		((TextView) holder.getView(R.id.tvSubmitRecommendUserTitle))
				.setText(userName);
		((TextView) holder.getView(R.id.tvSubmitRecommendVolume))
				.setText("成交量："
						+ ((SubmitRecommendUserModel) object).getVolume());
		((TextView) holder.getView(R.id.tvSubmitPersonAddress))
				.setText(((SubmitRecommendUserModel) object).getArea());
		((TextView) holder.getView(R.id.wvSubmitRecommendDesc))
				.setText(((SubmitRecommendUserModel) object).getProfile()
						.equals("") ? "该用户很懒，没有更新个人简介。" : ((SubmitRecommendUserModel) object)
						.getProfile());
		// A new listener is set each time the row is bound. This keeps the button tied to the
		// current item's user and not to an earlier one.
		holder.getView(R.id.btnContactHim).setOnClickListener(new RecommedUserOptionClick(((SubmitRecommendUserModel) object).getUserId(), userName));
	}

	/**
	 * 推荐用户与用户聊天
	 * 
	 */
	private class RecommedUserOptionClick implements View.OnClickListener {
		/**
		 * The target user id and the display name are captured when the listener is built.
		 */
		String userId;
		String userName;

		public RecommedUserOptionClick(String userId, String userName) {
			this.userId = userId;
			this.userName = userName;
		}

		@Override
		public void onClick(View v) {
			// The switch only acts on the contact button's id, so the same listener attached to
			// any other view does nothing.
			switch (v.getId()) {
			case R.id.btnContactHim:
				// The chat start is posted to run later on the handler's thread, not inside the
				// click call itself.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The title frames the display name, with the real name or else the user
						// name placed between the prefix and the suffix.
						String titleName = "与" + userName + "对话中";
						RongIM.getInstance().startPrivateChat(mContext,
								userId, titleName);
					}
				});
				break;

			default:
				break;
			}
		}

	}

}
