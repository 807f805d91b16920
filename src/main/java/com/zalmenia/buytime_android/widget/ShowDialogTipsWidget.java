/*
 * Shows a cancelable warning dialog with confirm and cancel buttons; confirm passes the dialog to
 * the caller's listener and then dismisses it, and no cancel listener is set here.
 */
package com.zalmenia.buytime_android.widget;

import android.content.Context;

/**
 * 确认提示框："确定"时回调并关闭，"取消"时直接关闭
 */
public class ShowDialogTipsWidget {

	public interface ShowTipsOKDialogListener {
		void onOkClick(SweetAlertDialog sweetAlertDialog);
	}

	public static void showTipsOk(Context context, String message, final ShowTipsOKDialogListener listener) {
		SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
		dialog.setTitleText("提示");
		dialog.setContentText(message);
		dialog.setCancelable(true);
		dialog.setCancelText("取消");
		dialog.setConfirmText("确定");
		dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// The listener runs before dismiss, so it still gets the open dialog.
				listener.onOkClick(sweetAlertDialog);
				sweetAlertDialog.dismiss();
			}
		});
		dialog.show();
	}
}
