/*
 * A GridView that measures itself tall enough to show every row, so it does not scroll on its own
 * and can sit inside a scrolling parent.
 */
package com.zalmenia.buytime_android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 *任务显示，不可滚动gridview显示
 */
public class RecommendTaskGridView extends GridView {

	public RecommendTaskGridView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public RecommendTaskGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public RecommendTaskGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)   
    {      
        // Integer.MAX_VALUE >> 2 is the largest size that fits in the 30 size bits of a
        // MeasureSpec; with AT_MOST the grid lays out all its rows and takes their full height.
        int mExpandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  
                    MeasureSpec.AT_MOST);          
        super.onMeasure(widthMeasureSpec, mExpandSpec);  
    }  

}
