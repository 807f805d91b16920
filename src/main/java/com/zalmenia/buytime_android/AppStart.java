/*
 * Full-screen splash screen: onCreate clears the saved city, posts an "UPDATE_RONGYUN_IM" event on
 * the default EventBus and starts a two-second fade-in on the background layout. When the fade
 * ends, rediectToMain opens the guide on first run or MainActivity otherwise, then finishes this
 * activity.
 */
package com.zalmenia.buytime_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.ui.MainActivity;

import de.greenrobot.event.EventBus;

/**
 * 
 * 
 * 应用程序启动类 显示欢迎界面并跳转到主界面
 */
public class AppStart extends Activity {

	private static final String TAG = "AppStart";

	// View-控件
	private LinearLayout mLayout; // 背景

	// 本地首选项
	private SharedPreferences mPreferences;

	// 全局Context
	private AppContext mAppContext;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏通知栏(充满屏幕)
		mAppContext = (AppContext) AppStart.this.getApplicationContext();
		// 有数据存在返回一个Preferences实例,否则创建并返回一个新的Preferences实例
		mPreferences = mAppContext.getSharedPreferences("user");
		setContentView(R.layout.app_start_layout);
		// The saved city is removed on every launch through this screen, so each run starts
		// without one.
		mPreferences.edit().remove("city").commit();
		EventBean eventBean = new EventBean();
		eventBean.setTag("UPDATE_RONGYUN_IM");
		// The event is posted on the default bus and is not sticky, so only subscribers already
		// registered receive it.
		EventBus.getDefault().post(eventBean);
		initView();
		// initView must run first, because the animation is attached to the layout it looks up.
		setStartAnimation();

	}

	private void initView() {
		// View:布局
		mLayout = (LinearLayout) findViewById(R.id.appStartView);
	}

	/**
	 * 设置淡入动画效果
	 */
	private void setStartAnimation() {
		AlphaAnimation _AlphaAnimation = new AlphaAnimation(0.3f, 1.0f);
		_AlphaAnimation.setDuration(2000); // 持续时间
		mLayout.setAnimation(_AlphaAnimation);

		_AlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rediectToMain();
			}
		});
	}

	/**
	 * 跳转至Main页
	 */
	private void rediectToMain() {
		// A missing key reads as true, so a fresh install goes to AppGuide, which then writes
		// false.
		boolean isFirstGo = mPreferences.getBoolean("isFristGo", true);
		Intent _Intent;
		if (isFirstGo) {
			_Intent = new Intent(this, AppGuide.class);			
		} else {
			_Intent = new Intent(this, MainActivity.class);
		}
		startActivity(_Intent);
		overridePendingTransition(R.anim.in, R.anim.out);
		// Finishing removes the splash from the back stack, so Back on the next screen does not
		// return here.
		finish();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
