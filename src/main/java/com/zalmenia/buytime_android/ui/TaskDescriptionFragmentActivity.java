/*
 * Lets the user edit a task's title and description, then sends them back to the publishing screen
 * through EventBus. initDatas pre-fills the fields from the intent extras, and a key listener
 * normalizes the description text as keys are pressed. The done button posts an event tagged
 * PublishingTasksUpDate with the trimmed values and then finishes this screen.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.TaskDescriptionEventBean;
import com.zalmenia.buytime_android.utils.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * 功能：任务描述
 */
public class TaskDescriptionFragmentActivity extends BaseFragmentActivity {

	private EditText etTaskDescription;
	private ImageView ivTaskDescriptionDone;
	private EditText etTaskTitle;
	private TextView tvTaskTypeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_description_layout);
		initView();
		initDatas();
	}

	private void initView() {
		etTaskTitle = (EditText) findViewById(R.id.etTaskTitle);
		etTaskDescription = (EditText) findViewById(R.id.etTaskDescription);
		tvTaskTypeName = (TextView) findViewById(R.id.tvTaskTypeName);
		ivTaskDescriptionDone = (ImageView) findViewById(R.id.ivTaskDescriptionDone);
		etTaskDescription.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String tempStr = etTaskDescription.getText().toString().trim();
				// rewritten only when there is something to convert, keeping the cursor
				if (StringUtils.ToDBC(StringUtils.stringFilter(tempStr)).equals(tempStr)) {
					return false;
				}
				// The cursor is saved before clearing and clamped afterwards because the
				// converted, trimmed text can be shorter than the old position; for example,
				// cursor 10 with a new length of 8 lands at 8.
				int cursor = etTaskDescription.getSelectionStart();
				etTaskDescription.setText("");
				String tempStrFilter = StringUtils.stringFilter(tempStr);
				String tmpStrToBC = StringUtils.ToDBC(tempStrFilter);
				etTaskDescription.append(tmpStrToBC);
				etTaskDescription.setSelection(Math.min(cursor, etTaskDescription.length()));
				// Returning false lets the key event continue to the EditText's default handling.
				return false;
			}
		});
		ivTaskDescriptionDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskDescriptionEventBean eventBean = new TaskDescriptionEventBean();
				eventBean.setTag("PublishingTasksUpDate");
				eventBean.setTaskTitle(etTaskTitle.getText().toString().trim());
				eventBean.setTaskDescription(etTaskDescription.getText().toString().trim());
				// The event is posted before the screen finishes, so the receiver gets the values
				// while this activity is still alive.
				EventBus.getDefault().post(eventBean);
				AppManager.getAppManager().finishActivity();
			}
		});
	}

	private void initDatas() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Both taskTitle and taskDescription must be present in the extras, since their
				// values are dereferenced without a null check.
				String taskTitle = bundle.getString("taskTitle").trim();
				String taskDescription = bundle.getString("taskDescription");
				if (!taskTitle.equals("")) {
					etTaskTitle.setText(taskTitle);
				}
				// The prompt text passed as the description is not copied into the field, which
				// stays empty for new input.
				if (!taskDescription.equals("请输入任务描述")) {
					etTaskDescription.setText(taskDescription);
				}
				tvTaskTypeName.setText(bundle.getString("taskType"));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
