/*
 * Shows a help screen: onCreate sets the help layout, calls the shared back setup and sets the
 * title from a string resource, with the share flag false.
 */
package com.zalmenia.buytime_android.ui;

import android.os.Bundle;

import com.zalmenia.buytime_android.R;

/**
 * 应用相关页面
 *
 */

public class AppHelpFragmentActivity extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_help_layout);
		appCommonedBack();

		String title = getString(R.string.help_icon);
		setTitleAndRightShare(title, false);
	}

}
