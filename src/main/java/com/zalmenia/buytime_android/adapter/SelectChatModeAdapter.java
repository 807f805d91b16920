/*
 * Lists chat mode names, with each item being a plain string written straight into a text view.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;

import java.util.List;

public class SelectChatModeAdapter extends CommonAdapter {

	public SelectChatModeAdapter(Context mContext, List<String> mLists) {
		super(mContext, mLists, R.layout.select_chat_mode_item);
	}

	/**
	 * The item is cast to String, so the list must hold strings only.
	 */
	@Override
	protected void convert(ViewHolder holder, Object object) {
		((TextView)holder.getView(R.id.tvChatModeName)).setText((String)object);
	}

}
