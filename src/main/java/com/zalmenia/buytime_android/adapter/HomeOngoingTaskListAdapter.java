/*
 * Backs a list of ongoing tasks directly on BaseAdapter, with one row per TaskInfoModel in the
 * given list. getView fills the title, the total price and the escrowed price. It switches the
 * bounty button between an unescrowed look and an escrowed look, depending on whether the managed
 * price parses to zero. Each row's button gets a ManagedBountyListener, which opens the payment
 * list page with the task's amount, description, code, title and progress.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.TaskInfoModel;

import java.util.List;

public class HomeOngoingTaskListAdapter extends BaseAdapter {
	
	private Context mContext;
	
	List<TaskInfoModel> mTaskInfoModels;
	
	public HomeOngoingTaskListAdapter(Context context,
			List<TaskInfoModel> taskInfoModels) {
		mContext = context;
		this.mTaskInfoModels = taskInfoModels;
	}
	
	@Override
	public int getCount() {
		return mTaskInfoModels.size();
	}

	@Override
	public Object getItem(int position) {
		return mTaskInfoModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so an id changes when items are inserted or removed before
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled convertView is handed to ViewHolder.get together with the row layout, and
		// the view returned at the end comes from that holder.
		ViewHolder _Holder = ViewHolder.get(mContext, convertView, parent, R.layout.home_ongoing_task_list_item, position);
		TaskInfoModel _InfoModel = mTaskInfoModels.get(position);
		((TextView)_Holder.getView(R.id.tvHomeOngoingTaskTitle)).setText(_InfoModel.getTaskTitle());
		((TextView)_Holder.getView(R.id.tvHomeTaskTotalPrice)).setText(Double.parseDouble(_InfoModel.getPrice()) + "");
		((TextView)_Holder.getView(R.id.tvHomeTaskManagedPrice)).setText(Double.parseDouble(_InfoModel.getManagedPrice()) == 0 ? "" : Double.parseDouble(_InfoModel.getManagedPrice()) + "");
		Button _Button = (Button)_Holder.getView(R.id.btnHomeTaskManagedBounty);
		TextView _TaskBounty = (TextView)_Holder.getView(R.id.tvHomeTaskBounty);
		// Price strings go through Double.parseDouble, so "50" is displayed as "50.0" and a
		// non-numeric string throws NumberFormatException. The listener is attached whether or not
		// the bounty is already escrowed.
		_Button.setOnClickListener(new ManagedBountyListener(Double.parseDouble(_InfoModel.getPrice()) , _InfoModel.getTaskContent(), _InfoModel.getTaskeCode(), _InfoModel.getTaskTitle(),_InfoModel.getCurrentProgress()));
		// A managed price of exactly 0 shows as empty text and counts as nothing escrowed: the
		// bounty view is hidden and the button reads "托管赏金" (escrow bounty). Otherwise the view is
		// shown and the button reads "赏金已托管" (bounty escrowed). Both branches set the visibility,
		// the text and the colour, so a reused row keeps none of its old state.
		if(Double.parseDouble(_InfoModel.getManagedPrice()) == 0) { 
			_TaskBounty.setVisibility(View.GONE);
			_Button.setText("托管赏金");
			_Button.setBackgroundColor(Color.parseColor("#FDA963"));
		}else {
			_TaskBounty.setVisibility(View.VISIBLE);
			_Button.setText("赏金已托管");
			_Button.setBackgroundColor(Color.parseColor("#9FD566"));
		}
		return _Holder.getConvertView();
	}
	
	private class ManagedBountyListener implements View.OnClickListener{
		
		private double orderAmount;
		private String productDes;
		private String productCode;
		private String taskTitle;
		private String currentProgress;
		
		public ManagedBountyListener(double orderAmount, String productDes, 
				String productCode, String taskTitle, String currentProgress) {
			this.orderAmount = orderAmount;
			this.productDes = productDes;
			this.productCode = productCode;
			this.taskTitle = taskTitle;
			this.currentProgress = currentProgress;
		}
		
		@Override
		public void onClick(View v) {
			// This implicit action opens the payment list page. The amount is passed as a double,
			// and payFlag 1 travels with the task fields.
			Intent _Intent = new Intent("com.zalmenia.buytime_android.intent.PAY_LIST_PAGE");
			Bundle _Bundle = new Bundle();
			_Bundle.putDouble("orderAmount", orderAmount);
			_Bundle.putString("productDes", productDes);
			_Bundle.putString("taskCode", productCode);
			_Bundle.putString("taskTitle", taskTitle);
			_Bundle.putString("currentProgress", currentProgress);
			_Bundle.putInt("payFlag", 1);
			_Intent.putExtras(_Bundle);
			mContext.startActivity(_Intent);
		}
		
	}

}
