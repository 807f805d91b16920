/*
 * Lists gender option strings and shows the check image only on the option equal to the gender
 * passed to the constructor, hiding it on all the others.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;

import java.util.List;

public class GenderAdapter extends CommonAdapter {
	
	private String mIsGender;
	private Context mContext;
	public GenderAdapter(Context mContext, List<String> mLists,String isGender) {
		super(mContext, mLists, R.layout.select_gender_item);
		mIsGender = isGender;
		this.mContext = mContext;
	}

	@Override
	protected void convert(com.zalmenia.buytime_android.adapter.ViewHolder holder,
			Object object) {
		((TextView)holder.getView(R.id.tvGenderName)).setText((String)object);
		// String.equals compares exactly, so the current gender must match an option's text
		// character for character; a null mIsGender throws here.
		if(mIsGender.equals(object)) {
			((ImageView)holder.getView(R.id.ivIsGender)).setVisibility(View.VISIBLE);
		}else {
			((ImageView)holder.getView(R.id.ivIsGender)).setVisibility(View.GONE);
		}
	}

}
