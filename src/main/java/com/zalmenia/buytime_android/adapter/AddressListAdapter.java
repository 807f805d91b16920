/*
 * Adapter for the region list: each item is a String shown as it is in tvAddressItem of
 * address_list_item.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;

import java.util.List;

/**
 * 
 * 选择地区的ListView适配器
 */
public class AddressListAdapter extends CommonAdapter {

	public AddressListAdapter(Context mContext, List<String> mLists) {
		super(mContext, mLists, R.layout.address_list_item);
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		((TextView) holder.getView(R.id.tvAddressItem)).setText((String) object);
	}

}
