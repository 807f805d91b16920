/*
 * Shows one expertise name per cell, using the expertise grid item layout.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.PersonalExpertiseModel;

import java.util.List;

public class PersonalExpertiseAdapter extends CommonAdapter{

	public PersonalExpertiseAdapter(Context mContext, List<?> mLists) {
		super(mContext, mLists, R.layout.personal_expertise_gv_item);
	}

	/**
	 * Each item must be a PersonalExpertiseModel, because the list is untyped here and the cast
	 * fails at runtime for anything else.
	 */
	@Override
	protected void convert(ViewHolder holder, Object object) {
		((TextView)holder.getView(R.id.tvExpertiseName)).setText(((PersonalExpertiseModel)object).getName());
	}

}
