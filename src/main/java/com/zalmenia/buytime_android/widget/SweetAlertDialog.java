/*
 * Wraps the sweet-alert-dialog library class so that click listeners receive this subclass rather
 * than the library type. Each setter wraps the caller's listener in a library listener that passes
 * SweetAlertDialog.this, and each returns this for chaining.
 */
package com.zalmenia.buytime_android.widget;

import android.content.Context;

/**
 * 提示框：使用 sweet-alert-dialog 库（cn.pedant.SweetAlert），点击回调传回本类的对话框
 */
public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context, alertType);
	}

	public SweetAlertDialog setConfirmClickListener(final OnSweetClickListener listener) {
		super.setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog) {
				// Passes the outer instance, not the library's dialog argument, so callers always
				// get this wrapper type.
				listener.onClick(SweetAlertDialog.this);
			}
		});
		return this;
	}

	public SweetAlertDialog setCancelClickListener(final OnSweetClickListener listener) {
		super.setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog) {
				listener.onClick(SweetAlertDialog.this);
			}
		});
		return this;
	}
}
