/*
 * ListView that draws its own A–Z bar at the right edge and handles touches there itself.
 * setFastScrollEnabled is the switch for it and does not call the platform version. A touch in the
 * bar is mapped to a letter, which scrollToLetter looks up in the adapter.
 */
package com.zalmenia.buytime_android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 带 A-Z 索引条的列表：setFastScrollEnabled(true) 后右侧显示字母条，
 * 点击或滑过字母时跳到第一个以该字母（或其后字母）开头的条目（条目按字母排序，如 "SZ深圳"）
 */
public class IndexableListView extends ListView {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private boolean mIndexEnabled;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mBarWidth;

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mBarWidth = 24 * density;
		mPaint.setColor(Color.parseColor("#3AB3DC"));
		mPaint.setTextSize(11 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexEnabled = enabled;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!mIndexEnabled) {
			return;
		}
		// Each letter gets an equal slice of the height. The baseline offset of half the slice
		// plus the text size roughly centres the glyph.
		float cellHeight = (float) getHeight() / LETTERS.length();
		float x = getWidth() - mBarWidth / 2;
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS.substring(i, i + 1), x,
					cellHeight * i + (cellHeight + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mIndexEnabled && ev.getX() >= getWidth() - mBarWidth) {
			// Example: height 520 and y 100 give 100 / 520 * 26 = 5, which is 'F'. The clamp maps
			// touches outside the list to 'A' or 'Z'.
			int index = (int) (ev.getY() / getHeight() * LETTERS.length());
			index = Math.max(0, Math.min(LETTERS.length() - 1, index));
			scrollToLetter(LETTERS.charAt(index));
			// Returning true consumes every event in the bar, so the list does not scroll while a
			// finger moves along it.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void scrollToLetter(char letter) {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			String item = String.valueOf(adapter.getItem(i)).toUpperCase();
			// Finds the first item whose uppercase first char is at or after the letter. With "BJ"
			// then "SZ", a touch on 'C' selects "SZ"; if nothing matches, the position stays
			// unchanged.
			if (item.length() > 0 && item.charAt(0) >= letter) {
				setSelection(i);
				return;
			}
		}
	}
}
