/*
 * Lists saved reply phrases by showing each template's name in a single text view.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.TextTemplateModel;

import java.util.List;

/**
 * 常用语
 *
 */
public class ReplyTextTemplateAdapter extends CommonAdapter{
	
	public ReplyTextTemplateAdapter(Context mContext, List<TextTemplateModel> mLists) {
		super(mContext, mLists, R.layout.reply_text_template_item);
	}
	/**
	 * Only the template name is shown, so any other fields of the template do not appear in the
	 * row.
	 */
	@Override
	protected void convert(ViewHolder holder, Object object) {
		((TextView)holder.getView(R.id.tvTextTemplateName)).setText(((TextTemplateModel)object).getTemplateName());
	}
}
