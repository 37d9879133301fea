/*
 * Draws the index entries in equal horizontal bands and maps touch positions to those bands.
 * onTouchEvent stores the touched index in choose and calls the listener only when the index
 * changes. It then invalidates, so onDraw repaints the shading and the highlighted entry. Release
 * or cancel resets choose to -1.
 */
package com.weldelia.app.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引条: 历史, 热门 and A-Z, one under another. Touching or dragging over it
 * reports the letter under the finger, once each time it changes; while touched the bar is
 * shaded and the touched letter drawn in red.
 */
public class MyLetterListView extends View {

	/**
	 * Order matters: band i of the bar shows and reports LETTERS[i].
	 */
	private static final String[] LETTERS = { "历史", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** Index of the letter under the finger; -1 when the bar is not touched. */
	private int choose = -1;
	private Paint paint = new Paint();

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (choose != -1) {
			// The shading is drawn first, under the letters, and only while a touch is active.
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int width = getWidth();
		// Example: a bar 560 px high gives 28 bands of 20 px each.
		float singleHeight = (float) getHeight() / LETTERS.length;
		paint.setAntiAlias(true);
		// The two-character entries get a smaller size so that they fit the bar's width.
		paint.setTextSize(Math.min(singleHeight * 0.7f, width / 2.2f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.parseColor("#515151"));
			paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float x = (width - paint.measureText(LETTERS[i])) / 2;
			// ascent is negative, so this places the text's vertical centre at the centre of band
			// i.
			float y = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			return true;
		}
		// Example: y = 45 in a 560 px bar gives 45 / 560 * 28 = 2.25, so index 2, "A".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Dragging above or below the bar gives out-of-range indexes; clamping holds them at the
		// first or last entry.
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (index != choose) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
			}
			invalidate();
		}
		// Returning true for every event keeps the whole gesture, so MOVE events keep arriving
		// after DOWN.
		return true;
	}

	/**
	 * 字母变化的监听: gets the letter now under the finger.
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
