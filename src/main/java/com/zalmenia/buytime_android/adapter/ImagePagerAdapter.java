/*
 * Supplies the pages of an advertisement image pager, with one ImageView per AppAdModel, and loads
 * each image through ImageHttp.displayImageView.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmenia.buytime_android.model.AppAdModel;
import com.zalmenia.buytime_android.utils.ImageHttp;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {
	
	private Context mContext;
	private List<AppAdModel> mAppAdModels;

	public ImagePagerAdapter(Context context, List<AppAdModel> appAdModels) {
		this.mContext = context;
		this.mAppAdModels = appAdModels;
	}

	@Override
	public int getCount() {
		return mAppAdModels.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		// When there is no view to recycle, a new ImageView is created and its holder is stored as
		// the view's tag; a recycled view gives back its holder from the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = holder.imageView = new ImageView(mContext);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		AppAdModel _AppAdModel = mAppAdModels.get(position);
		ImageHttp.displayImageView(_AppAdModel.getImgSrc(), holder.imageView);
		// FIT_XY stretches the image to fill the page without keeping its aspect ratio.
		holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		return view;
	}

	private class ViewHolder {

		ImageView imageView;
	}

}
