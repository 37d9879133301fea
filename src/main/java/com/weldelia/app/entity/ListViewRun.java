/*
 * Makes a ListView usable inside a ScrollView by capping its measured height and sharing drags
 * with the parent. onMeasure turns the height spec into AT_MOST maxHeight. onInterceptTouchEvent
 * decides on each touch-down whether the parent may intercept, and onTouchEvent gives control back
 * on release or cancel. setParentScrollView must be called for the touch handling to act;
 * setMaxHeight alone changes only the measuring.
 */
package com.weldelia.app.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * A ListView placed inside a ScrollView. It grows to show all its rows, up to the height given
 * with setMaxHeight, and past that height it scrolls its own rows: while a finger is on the list
 * the parent ScrollView is kept from taking the touch, and it gets the touch back on release.
 */
public class ListViewRun extends ListView {

	/** 外层的ScrollView; null when the list has none. */
	private ScrollView parentScrollView;
	/** 最大高度(px); -1 while unset, and the list then measures as a plain ListView. */
	private int maxHeight = -1;

	public ListViewRun(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		// A new bound takes effect only at the next measure, which is why a layout is requested.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Inside a ScrollView the height comes unspecified, and a ListView then measures only
		// its first row. With an upper bound it measures all rows up to that bound.
		if (maxHeight > -1) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a list with rows out of sight needs the drag for itself.
			setParentScrollAble(!canScrollVertically(1) && !canScrollVertically(-1));
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Clearing the request on UP and CANCEL lets the parent scroll again once the finger
			// leaves.
			setParentScrollAble(true);
		}
		return super.onTouchEvent(ev);
	}

	/** 是否把触摸事件交给外层的ScrollView */
	private void setParentScrollAble(boolean able) {
		if (parentScrollView != null) {
			// The flag is inverted: able true lets the parent intercept again, false blocks it.
			parentScrollView.requestDisallowInterceptTouchEvent(!able);
		}
	}
}
