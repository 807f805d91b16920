/*
 * Shows one service provider per row: a round avatar, a display name, the number of completed
 * deals, the good-review percentage and a brief introduction.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.UserInfoModel;
import com.zalmenia.buytime_android.utils.ImageHttp;

import java.util.List;

public class ServiceProviderAdapter extends CommonAdapter{

	public ServiceProviderAdapter(Context mContext, List<?> mLists) {
		super(mContext, mLists, R.layout.service_provider_item);
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		ImageHttp.displayRoundImageView(((UserInfoModel)object).getIcon(), (ImageView)holder.getView(R.id.ivBuyTimeUserIcon));
		String userDisplayName;
		// The user name is used only when the real name is exactly empty. getRealName must not
		// return null here, or equals throws.
		if(((UserInfoModel)object).getRealName().equals("")){
			userDisplayName = ((UserInfoModel)object).getUserName();
		}else{
			userDisplayName = ((UserInfoModel)object).getRealName();
		}
		((TextView)holder.getView(R.id.tvBuyTimeUserName)).setText(userDisplayName);
		((TextView)holder.getView(R.id.tvVolume)).setText("成交"+((UserInfoModel)object).getVolume()+"笔");
		((TextView)holder.getView(R.id.tvGoodrate)).setText("好评"+((UserInfoModel)object).getGoodRate()+"%");
		((TextView)holder.getView(R.id.tvBuyBriefIntroduction)).setText(((UserInfoModel)object).getBriefIntroduction());
	}

}
