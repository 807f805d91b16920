/*
 * Fills each service-provider row from a UserInfoModel with the icon, a display name, the trade
 * volume, the good-rating percentage and the profile text. The name and the profile each fall back
 * to other text when empty.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.UserInfoModel;
import com.zalmenia.buytime_android.utils.ImageHttp;

import java.util.List;

public class BuyTimeServiceListAdapter extends CommonAdapter {

	public BuyTimeServiceListAdapter(Context mContext, List<UserInfoModel> mLists) {
		super(mContext, mLists, R.layout.buy_time_service_item);
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		//显示用户图片
		ImageHttp.displayTaskListImageView(((UserInfoModel)object).getIcon(), (ImageView)holder.getView(R.id.ivBuyTimeUserIcon));
		//显示真实姓名
		String _RealName = "";
		// An empty real name is replaced by getUserName().
		if(((UserInfoModel)object).getRealName().equals("")) {
			_RealName = ((UserInfoModel)object).getUserName();
		}else {
			_RealName = ((UserInfoModel)object).getRealName();
		}
		((TextView)holder.getView(R.id.tvBuyTimeUserName)).setText(_RealName);
		//显示成交量
		((TextView)holder.getView(R.id.tvVolume)).setText("成交量：" + ((UserInfoModel)object).getVolume());
		//显示好评率
		((TextView)holder.getView(R.id.tvGoodrate)).setText("好评率：" + ((UserInfoModel)object).getGoodRate() + "%");
		//显示简介
		String profile = ((UserInfoModel)object).getProfile();
		// An empty profile is replaced by fixed placeholder text saying that the user has not
		// written an introduction.
		if(profile.equals("")) {
			((TextView)holder.getView(R.id.tvBuyBriefIntroduction)).setText("该用户很懒 ， 没有更新个人简介。");
		}else {
			((TextView)holder.getView(R.id.tvBuyBriefIntroduction)).setText(profile);
		}
	}

}
