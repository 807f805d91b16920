/*
 * Shows a title-less confirmation dialog with a message and OK and Cancel buttons, inflated from
 * alert_dialog_tips. Clicks on either button go to an AlertDialogTipsListener together with the
 * underlying Dialog, and that listener decides whether to dismiss. The listener must be set before
 * a button is pressed, and setDialogMessage can only run once onCreateView has created the
 * TextView.
 */
package com.zalmenia.buytime_android.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;

public class AlertDialogTips extends DialogFragment {
	
	private TextView tvDialogMessage;
	private Button btnDialogCancel;
	private Button btnDialogOk;
	private Dialog mDialog;
	private AlertDialogTipsListener mAlertDialogTipsListener;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.alert_dialog_tips, container, false);
		// The title feature must be dropped before the dialog's content is shown, which is why it
		// happens here, during view creation.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		tvDialogMessage = (TextView) rootView.findViewById(R.id.tvDialogMessage);
		btnDialogCancel = (Button) rootView.findViewById(R.id.btnDialogCancel);
		btnDialogOk = (Button) rootView.findViewById(R.id.btnDialogOk);
		// Cached so both click handlers pass the same Dialog to the listener.
		mDialog=getDialog();
		
		btnDialogOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog does not dismiss itself; closing it is left to the listener.
				mAlertDialogTipsListener.onOk(mDialog);
			}});
		
		btnDialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialogTipsListener.onCancel(mDialog);
			}});
		
		return rootView;
	}
	
	public void setDialogMessage(String message){
		// tvDialogMessage is null until onCreateView runs, so calling this earlier throws a
		// NullPointerException.
		tvDialogMessage.setText(message);
	}
	
	public void setDialogOkListener(AlertDialogTipsListener alertDialogTipsListener){
		mAlertDialogTipsListener=alertDialogTipsListener;
	}
	
	public interface AlertDialogTipsListener{
		void onOk(Dialog dialog);
		void onCancel(Dialog dialog);
	}
}
