/*
 * Activity base class sharing title-bar helpers, one progress dialog, toasts and navigation. Each
 * instance registers with AppManager in onCreate and unregisters in onDestroy, so the manager's
 * record follows the activity's lifetime. The title-bar helpers look up fixed view ids, so they
 * only work after a layout containing those views has been set.
 */
package com.zalmenia.buytime_android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;

/**
 * 所有页面的基类：公共标题栏（返回、标题、分享、完成）、进度框、Toast、页面跳转。
 * 每个页面创建时加入 AppManager 的页面栈，销毁时移除。
 */
public class BaseFragmentActivity extends FragmentActivity {

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before teardown keeps its window from outliving the activity,
		// which Android reports as a leaked window.
		hidProgressDialog();
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 标题栏返回按钮：关闭当前页面
	 */
	public void appCommonedBack() {
		// If the current layout lacks this button, findViewById returns null and this line throws.
		findViewById(R.id.btnAppCommonBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 设置标题，isShowShare 为 true 时显示右边的分享按钮
	 */
	public void setTitleAndRightShare(String title, boolean isShowShare) {
		((TextView) findViewById(R.id.tvAppCommonTitleName)).setText(title);
		// The share button is optional and is skipped when absent, whereas the title view is cast
		// and used without a null check.
		View share = findViewById(R.id.btnAppCommonShare);
		if (share != null) {
			share.setVisibility(isShowShare ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置标题，返回右边的"完成"按钮
	 */
	public Button setTitleAndRightComplete(String title) {
		((TextView) findViewById(R.id.tvAppCommonTitleName)).setText(title);
		Button submit = (Button) findViewById(R.id.btnSubmit);
		submit.setVisibility(View.VISIBLE);
		return submit;
	}

	/**
	 * 配置标题栏分享按钮分享的内容（链接、图片、标题、文字）
	 */
	public void showShareDialog(final String url, String imageUrl, final String title, final String text) {
		View share = findViewById(R.id.btnAppCommonShare);
		if (share == null) {
			return;
		}
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares plain text only: the subject is title, and the body is text, a newline,
				// then url, offered through the system chooser.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
				startActivity(Intent.createChooser(intent, "分享到"));
			}
		});
	}

	public void showProgressDialog(String message) {
		// A single dialog is created lazily and reused, so a second call while it is showing only
		// swaps the message. Unlike showToast, this does not switch threads.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	public void hidProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 显示Toast，可在子线程调用
	 */
	public void showToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The Toast is created inside the posted Runnable so it is always built on the UI
				// thread. runOnUiThread runs it at once when the caller is already there.
				Toast.makeText(BaseFragmentActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void openNewActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void openNewActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 银行卡号、身份证号输入时每4位加一个空格（取值时调用方去掉空格）
	 */
	public TextWatcher getTextWatcher(final EditText editText) {
		return new TextWatcher() {
			private boolean isFormatting;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The setText call below fires afterTextChanged again on this same watcher. This
				// flag makes that nested call return at once instead of formatting again.
				if (isFormatting) {
					return;
				}
				// Example: "123456789" has its spaces stripped, then gets a space before indexes 4
				// and 8, giving "1234 5678 9".
				String digits = s.toString().replace(" ", "");
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < digits.length(); i++) {
					if (i > 0 && i % 4 == 0) {
						builder.append(' ');
					}
					builder.append(digits.charAt(i));
				}
				String formatted = builder.toString();
				// The text is rewritten only when it differs, so already formatted input keeps its
				// caret. When it is rewritten, the caret moves to the end.
				if (!formatted.equals(s.toString())) {
					isFormatting = true;
					editText.setText(formatted);
					editText.setSelection(editText.getText().length());
					isFormatting = false;
				}
			}
		};
	}
}
