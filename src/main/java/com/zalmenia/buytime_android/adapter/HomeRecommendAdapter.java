/*
 * Fills a grid of recommended users and makes each cell open that user's personal home page.
 * convert shows the icon, a display name, a skills line and an honour name. It also attaches a
 * RecommendUserClick holding the user's id and name, which startActivity passes on as extras under
 * an implicit action.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.UserInfoModel;
import com.zalmenia.buytime_android.utils.ImageHttp;

import java.util.List;

public class HomeRecommendAdapter extends CommonAdapter {
	
	private static final String HOME_PAGE_INTENT_FILTER = "com.zalmenia.buytime_android.intent.PEROSON_HOME_PAGE";
	
	private Context mContext;

	public HomeRecommendAdapter(Context mContext, List<UserInfoModel> mLists) {
		super(mContext, mLists, R.layout.recommend_grid_item);
		this.mContext = mContext;
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		// The display name falls back to getUserName() when the real name is empty. A brief
		// introduction equal to the literal text "null" is shown as empty.
		ImageHttp.displayTaskListImageView(((UserInfoModel)object).getIcon(), (ImageView)holder.getView(R.id.ivRecommendUserIcon));
		((TextView)holder.getView(R.id.tvRecomedUserRealName)).setText(((UserInfoModel)object).getRealName().equals("") ? ((UserInfoModel)object).getUserName() : ((UserInfoModel)object).getRealName());
		((TextView)holder.getView(R.id.tvProfessionalSkills)).setText(((UserInfoModel)object).getBriefIntroduction().equals("null") ? "" : ((UserInfoModel)object).getBriefIntroduction());
		((TextView)holder.getView(R.id.tvUserCredit)).setText(((UserInfoModel)object).getHonourName());
		//载入点击事件
		((LinearLayout)holder.getView(R.id.llRecommendUserModule)).setOnClickListener(new RecommendUserClick(((UserInfoModel)object).getUserId(),((UserInfoModel)object).getUserName()));
	}
	
	/**
	 * Captures the id and the name at bind time, so each cell opens its own user's page.
	 */
	private class  RecommendUserClick implements View.OnClickListener {
		
		private String userId;
		private String userName;
		
		public RecommendUserClick(String userId,String userName) {
			this.userId = userId;
			this.userName = userName;
		}
		
		@Override
		public void onClick(View v) {
			Intent _Intent = new Intent(HOME_PAGE_INTENT_FILTER);
			Bundle _Bundle = new Bundle();
			_Bundle.putString("userId", userId);
			_Bundle.putString("userName", userName);
			_Intent.putExtras(_Bundle);
			mContext.startActivity(_Intent);
		}
		
	}

}
