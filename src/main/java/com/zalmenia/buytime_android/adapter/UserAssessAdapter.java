/*
 * Fills each review row on the personal page from a UserAssessModel. The avatar goes through
 * ImageHttp's round-image display, and the other fields are set as text.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.UserAssessModel;
import com.zalmenia.buytime_android.utils.ImageHttp;

import java.util.List;

/**
 * 个人主页的用户评价列表：评价人的头像、名字、评分、时间和评价内容。
 */
public class UserAssessAdapter extends CommonAdapter {

	public UserAssessAdapter(Context context, List<UserAssessModel> assessModels) {
		super(context, assessModels, R.layout.user_assess_list_item);
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		UserAssessModel model = (UserAssessModel) object;
		// The model's icon value is passed as-is to ImageHttp, which displays it in round form.
		ImageHttp.displayRoundImageView(model.getUserIcon(), (ImageView) holder.getView(R.id.ivUserAssessIcon));
		((TextView) holder.getView(R.id.tvUserAssessName)).setText(model.getUserName());
		((TextView) holder.getView(R.id.tvUserPoint)).setText("评分 : " + model.getPoints());
		((TextView) holder.getView(R.id.tvUserAssessTime)).setText(model.getAssessTime());
		((TextView) holder.getView(R.id.tvUserAssessMessage)).setText(model.getContent());
	}
}
