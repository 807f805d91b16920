/*
 * Shows each area name as the text of one grid cell. Each item is cast to CharSequence, which
 * holds for the List<String> that the constructor takes.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;

import java.util.List;

public class MainSelectCityAreaGridAdapter extends CommonAdapter {

	public MainSelectCityAreaGridAdapter(Context mContext, List<String> mLists) {
		super(mContext, mLists, R.layout.main_select_city_area_grid_item);
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		((TextView)holder.getView(R.id.tvAreaGridViewItem)).setText((CharSequence) object);
	}

}
