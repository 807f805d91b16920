/*
 * A LinearLayout that inflates task_progress_widget into itself and shows one step of a task's
 * progress: a status icon and a step name. Callers create it in code, set the name, and call
 * setTaskSelectedStatus for steps that are reached; nothing here switches the icon back to
 * unselected.
 */
package com.zalmenia.buytime_android.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;

public class TaskProgressWidget extends LinearLayout {

	private ImageView mTaskSatusRadioButton;
	private TextView mTaskProgressNameTextView;
	public TaskProgressWidget(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		
		// Passing this as the root attaches the inflated views directly to this layout, so
		// findViewById below finds them.
		View.inflate(context, R.layout.task_progress_widget, this);
		mTaskSatusRadioButton=(ImageView) findViewById(R.id.rbTaskStatus);
		mTaskProgressNameTextView=(TextView) findViewById(R.id.tvTaskProgressName);
	}
	
	/**
	 * 任务进度选中
	 */
	public void setTaskSelectedStatus(){
		// Only swaps the drawable; an unselected look comes from the layout's initial image.
		mTaskSatusRadioButton.setImageResource(R.drawable.task_status_selected);
	}
	
	/**
	 * 进度状态名字
	 * @param statusName
	 */
	public void setTaskProgressName(String statusName){
		mTaskProgressNameTextView.setText(statusName);
	}

}
