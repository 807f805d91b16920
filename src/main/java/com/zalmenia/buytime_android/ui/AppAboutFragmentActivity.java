/*
 * Shows the app's version name and lets the user ask for an update check. onCreate builds the
 * screen in a fixed order: it sets the layout, then initView finds the views, initDatas fills the
 * version text and setListener wires the click. Clicking the row shows a progress dialog and
 * starts an update check. The listener registered on UmengUpdateAgent closes that dialog when the
 * result comes back and reacts to the status.
 */
package com.zalmenia.buytime_android.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 应用相关页面
 *
 */
public class AppAboutFragmentActivity extends BaseFragmentActivity{

	private TextView versionView;//显示当前版本的textview
	private LinearLayout llCheckNewVersion;//检查版本的linearLayout

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_about_layout);
		appCommonedBack();
		String titleString = getString(R.string.about_app);

		setTitleAndRightShare(titleString, false);
		initView();
		initDatas();
		setListener();
	}

	private void initView(){
		versionView = (TextView)findViewById(R.id.currentVersion);
		llCheckNewVersion = (LinearLayout)findViewById(R.id.llCheckNewVersion);
	}
	/**
	 * The text is the current-version label followed by the version name. initView must already
	 * have run, or versionView is still null here.
	 */
	private void initDatas(){
		String versionStr = getVersion();
		String preVersionStr = getString(R.string.current_version_name);
		versionView.setText(preVersionStr + versionStr);
	}
	private void setListener(){

		llCheckNewVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showProgressDialog("正在检测...");
				UmengUpdateAgent.forceUpdate(AppAboutFragmentActivity.this);
			}
		});
		// The listener is registered on the agent itself rather than on a view. It closes the
		// progress dialog first whatever the status, so a status outside the four cases only
		// closes the dialog.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				hidProgressDialog();
				switch (updateStatus) {
				case 0: // has update

					UmengUpdateAgent.showUpdateDialog(
							AppAboutFragmentActivity.this, updateInfo);
					break;
				case 1: // has no update

					showToast("当前已经是最新版本");
					break;
				case 2: // none wifi

					showToast("没有wifi连接， 只在wifi下更新");
					break;
				case 3: // time out

					showToast("更新检测超时");
					break;
				}
			}
		});
	}
	/**
	 * 获取当前客户端版本信息
	 */
	public String getVersion() {
		// This stays null when the package lookup throws, and that null is what the caller
		// receives.
		String versionName = null;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
					0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
