/*
 * Base adapter that binds list data into recycled rows. getView gets or creates a ViewHolder for
 * the row layout, then hands the holder and that position's item to the subclass's convert.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类：一条数据对应一个 layoutId 布局的行，子类在 convert 中把数据填进 ViewHolder。
 * 保存的是调用者传入的 List 本身，调用者修改它后 notifyDataSetChanged 即可刷新。
 */
public abstract class CommonAdapter extends BaseAdapter {
	protected Context mContext;
	protected List<?> mDatas;
	private int mLayoutId;

	public CommonAdapter(Context context, List<?> datas, int layoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		// 数据还没加载时列表可能为 null
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no null check; it is only called for positions below getCount.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
		// convert runs for new and recycled rows alike, so it must set every view it uses or old
		// values stay visible.
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	protected abstract void convert(ViewHolder holder, Object object);
}
