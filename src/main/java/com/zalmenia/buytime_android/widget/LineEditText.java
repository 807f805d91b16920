/*
 * An EditText that draws a one-pixel gray line along its bottom edge, on top of its usual drawing,
 * with a stroke Paint made once in the constructor.
 */
package com.zalmenia.buytime_android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {
	
    private Paint mPaint;

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
 
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
    }
 
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // y = getHeight()-1 is the last pixel row inside the view, so the line is not clipped off
        // the bottom.
        canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, mPaint);
    }

}
