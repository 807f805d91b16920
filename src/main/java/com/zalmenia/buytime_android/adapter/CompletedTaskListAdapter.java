/*
 * Fills rows for completed tasks, with the role of the review label set by the constructor flag.
 * For tasks the user published (flag 1), an uncommented task gets an enabled review button. Its
 * UserSubmitAssess listener starts the assessment screen with the task id, the accepting user's id
 * and the current progress. A task already commented on gets a disabled label instead. For
 * accepted tasks (flag 2), reviewStatus turns the task's eval into a bad, neutral or good label,
 * or hides the label.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.TaskInfoModel;

import java.util.List;

/**
 * 已完成任务列表适配器
 */
public class CompletedTaskListAdapter extends CommonAdapter {
	
	/**
	 * This is an implicit intent action, so startActivity resolves it to whichever activity
	 * declares this action.
	 */
	private static final String ASSESS_INTENT_FILETER = "com.zalmenia.buytime_android.intent.TASK_ASSESSS";
	
	/**自己发布的任务*/
	private static final int SELF_FLAG = 1;
	/**接受的任务*/
	private static final int ACCEPT_FLAG = 2;
	/**未评论*/
	private static final int FLAG_0 = 0;
	/**已评论*/
	private static final int FLAG_1 = 1;

	/**
	 * Fixed at construction. For any value other than SELF_FLAG or ACCEPT_FLAG, convert sets only
	 * the title, the price and the end time.
	 */
	private int flag;
	
	private Context mContext;
	
	/**
	 * 
	 * @param mContext      上下文
	 * @param mLists             要显示的数据			
	 * @param flag            1--自己发布   2--自己接受 
	 */
	public CompletedTaskListAdapter(Context mContext, List<?> mLists, int flag) {
		super(mContext, mLists, R.layout.completed_task_list_item);
		this.flag = flag;
		this.mContext = mContext;
	}
	
	@Override
	protected void convert(ViewHolder holder, Object object) {
		((TextView)holder.getView(R.id.tvCompletedTaskTitle)).setText(((TaskInfoModel)object).getTaskTitle());
		((TextView)holder.getView(R.id.tvCompletedTaskPrice)).setText(((TaskInfoModel)object).getPrice() + "元");
		((TextView)holder.getView(R.id.tvCompletedTaskEndTime)).setText(((TaskInfoModel)object).getEndTime());
		TextView _ReViewTextView = ((TextView)holder.getView(R.id.tvCompletedReview));
		if(flag == CompletedTaskListAdapter.SELF_FLAG) {
			int isComment = ((TaskInfoModel)object).getIsComment();
			// isComment values other than 0 and 1 leave the review label unchanged.
			if(isComment == CompletedTaskListAdapter.FLAG_0) {
				_ReViewTextView.setText("待评论");
				_ReViewTextView.setEnabled(true); // 复用的行可能是已评论的
				_ReViewTextView.setBackgroundColor(Color.parseColor("#3AB3DC"));
				String taskId = ((TaskInfoModel)object).getId();
				String receiverId = ((TaskInfoModel)object).getAcceptUserId();
				String currentProgress = ((TaskInfoModel)object).getCurrentProgress();
				// A new listener is made for each binding and captures this row's ids, so a reused
				// row launches with the current task's data.
				_ReViewTextView.setOnClickListener(new UserSubmitAssess(taskId, receiverId, currentProgress));
			}else if(isComment == CompletedTaskListAdapter.FLAG_1){
				_ReViewTextView.setText("已评论");
				// Disabling the label stops a listener left from an earlier binding of a reused
				// row from firing.
				_ReViewTextView.setEnabled(false);
				_ReViewTextView.setBackgroundColor(Color.parseColor("#666666"));
			}
		}else if(flag == CompletedTaskListAdapter.ACCEPT_FLAG) {
			// In this mode only the eval value matters, and no click listener is set.
			reviewStatus((TextView)holder.getView(R.id.tvCompletedReview), ((TaskInfoModel)object).getEval());
		}
	}
	
	/**
	 * 评论
	 * @param _ReViewTextView
	 * @param _Review
	 */
	private void reviewStatus(TextView _ReViewTextView,int _Review) {
		// Maps eval 1 to 3 to bad, neutral and good, each with its own colour. 0 hides the view;
		// other values show it and leave its text as it is.
		_ReViewTextView.setVisibility(View.VISIBLE); // 复用的行可能隐藏了标签
		switch (_Review) {
		case 0:
			_ReViewTextView.setVisibility(View.GONE);
			break;
		case 1:
			_ReViewTextView.setText("差评");
			_ReViewTextView.setBackgroundColor(Color.parseColor("#E84E40"));
			break;
		case 2:
			_ReViewTextView.setText("中评");
			_ReViewTextView.setBackgroundColor(Color.parseColor("#FFA726"));
			break;
		case 3:
			_ReViewTextView.setText("好评");
			_ReViewTextView.setBackgroundColor(Color.parseColor("#2BAF2B"));
			break;
		default:
			break;
		}
	}
	
	private class UserSubmitAssess implements View.OnClickListener {
		
		String taskId;
		String receiverId;
		String currentProgress;
		
		public UserSubmitAssess(String taskId,String receiverId,String currentProgress) {
			this.taskId = taskId;
			this.receiverId = receiverId;
			this.currentProgress = currentProgress;
		}
		
		@Override
		public void onClick(View v) {
			// The extras are filled at click time from the values captured when the row was bound.
			Intent _Intent = new Intent(ASSESS_INTENT_FILETER);
			Bundle _Bundle = new Bundle();
			_Bundle.putString("taskId", taskId);
			_Bundle.putString("receiverId", receiverId);
			_Bundle.putString("currentProgress", currentProgress);
			_Intent.putExtras(_Bundle);
			mContext.startActivity(_Intent);
		}
		
		
	}

}
