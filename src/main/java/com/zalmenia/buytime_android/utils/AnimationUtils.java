/*
 * Static helper that plays a one-off scale-up animation on a view.
 */
package com.zalmenia.buytime_android.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 动画工具类
 */
public class AnimationUtils {

	/**
	 * 控件从中心由小放大到原始大小
	 */
	public static void scaleOutAnimation(View view) {
		// Scales from 60% to full size about the view's own centre over 500 ms. This changes
		// drawing only, not layout bounds.
		ScaleAnimation animation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		view.startAnimation(animation);
	}
}
