/*
 * Fills a static recommendation list from string resources, one title and content pair per row,
 * with no network or model class involved.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;

import java.util.Arrays;

/**
 * 应用推荐列表，数据来自字符串资源：每项是 {名称, 介绍}。
 */
public class AppRecommendAdapter extends CommonAdapter {

	public AppRecommendAdapter(Context context) {
		// The backing list always has exactly one row. Its two strings are read back by index in
		// convert.
		super(context, Arrays.asList(new String[][] {
				{ context.getString(R.string.recommend_title), context.getString(R.string.recommend_content) } }),
				R.layout.app_recommend_list_item);
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		// Index 0 is the title and index 1 is the content.
		String[] app = (String[]) object;
		((TextView) holder.getView(R.id.tvAppRecommendTitle)).setText(app[0]);
		((TextView) holder.getView(R.id.tvAppRecommendContent)).setText(app[1]);
	}
}
