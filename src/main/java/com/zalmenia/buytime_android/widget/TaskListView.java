/*
 * A ListView whose height grows to fit every item, so scrolling is left to an enclosing container.
 */
package com.zalmenia.buytime_android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 任务列表
 *
 */
public class TaskListView extends ListView {

	public TaskListView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public TaskListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TaskListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 高度按内容全部展开，不可滚动
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size within the bits a MeasureSpec leaves after its 2 mode bits;
		// AT_MOST lets the list use only the height its items need.
		int mExpandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, mExpandSpec);
	}
}
