/*
 * Loads images from URLs into ImageViews through Universal Image Loader's singleton, with three
 * presets: round, slightly rounded corners, and plain. Each preset builds its display options with
 * the same placeholder, empty-URI and failure drawables and disk and memory caching. Every call
 * attaches an AnimateFirstDisplayListener, whose static list makes each URI fade in only the first
 * time it is shown, across all three presets. ImageLoader.getInstance() must already be configured
 * before any of these methods runs.
 */
package com.zalmenia.buytime_android.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zalmenia.buytime_android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageHttp {
	
	/**
	 * Shared by all three methods and rebuilt on every call, so it only holds the options of the
	 * latest request.
	 */
	private static com.nostra13.universalimageloader.core.DisplayImageOptions options;

	/**
	 * 圆形图片
	 * @param imgUrl
	 * @param imgView
	 */
	public static void displayRoundImageView(String imgUrl, ImageView imgView){
		// A corner radius of 360 px makes the corners meet on any image up to 720 px across, which
		// draws it as a circle.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_image_on_loading) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.app_logo)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_launcher) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(360))//设置圆角，边框后加载的图片
				.build();// 构建完成				
		ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		ImageLoader.getInstance().displayImage(imgUrl, imgView, options, animateFirstListener);
	}
	
	/**
	 * 任务列表图片
	 * @param imgUrl
	 * @param imgView
	 */
	public static void displayTaskListImageView(String imgUrl, ImageView imgView){
		// Radius 5 only softens the corners of list thumbnails.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_image_on_loading) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.app_logo)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_launcher) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(5))//设置圆角，边框后加载的图片
				.build();// 构建完成				
		ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		ImageLoader.getInstance().displayImage(imgUrl, imgView, options, animateFirstListener);
	}
	
	/**
	 * 普通图片
	 * @param imgUrl
	 * @param imgView
	 */
    public static void displayImageView(String imgUrl, ImageView imgView){
    	 // No displayer is set, so the library's default displayer shows the bitmap unchanged.
    	 options = new DisplayImageOptions.Builder()
	                .showImageOnLoading(R.drawable.ic_image_on_loading) // 设置图片在下载期间显示的图片
	                .showImageForEmptyUri(R.drawable.app_logo)// 设置图片Uri为空或是错误的时候显示的图片
	                .showImageOnFail(R.drawable.ic_launcher) // 设置图片加载/解码过程中错误时候显示的图片
	                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
	                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
	                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
	                .build();// 构建完成				
	     ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	    ImageLoader.getInstance().displayImage(imgUrl, imgView, options, animateFirstListener);
    }
    
    /**
	 * 这里定义了图片的淡入效果，每张图片只在第一次显示时淡入。
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the fade-once record is shared by every listener instance; it is kept for the
		 * life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap (failed load) gets no fade and is not recorded, so a later successful
			// load still fades in.
			if (loadedImage != null) {
				// The cast holds because each displayImage call here passes an ImageView.
				ImageView imageView = (ImageView) view;
				
				// 是否第一次显示
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 图片淡入效果
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
