/*
 * Computes a six-week month grid once in the constructor, then serves it as strings. The
 * constructor resolves the shown month and fills dayNumber in order: the header, the last days of
 * the previous month, the month itself, then the first days of the next. It also marks today's
 * cell. getView only colours cells, by comparing the position with startPosition, endPosition and
 * todayPosition. Callers read the shown year and month, plus the start and end cells, to tell
 * which taps fall inside the month.
 */
package com.weldelia.app.entity.date;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 日历网格的适配器, for a GridView of 7 columns: a header row 日 一 二 三 四 五 六, then six weeks
 * holding the shown month with the end of the month before and the start of the month after
 * (drawn grey). The shown month is month_c/year_c moved by jumpMonth months and jumpYear years;
 * today is drawn in red.
 */
public class CalendarView extends BaseAdapter {

	/**
	 * Sunday first, to match DAY_OF_WEEK minus SUNDAY as the column offset.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	/** Six weeks of days below the header row. */
	private static final int DAY_CELLS = 42;

	private Context context;
	private Resources res;
	private int showYear;
	private int showMonth;
	/** 本月第一天和最后一天所在的格子 */
	private int startPosition;
	private int endPosition;
	/** Cell of today, or -1 when today is not in the shown month. */
	private int todayPosition = -1;
	/**
	 * 7 header cells plus 42 day cells, 49 in all; getCount returns this length.
	 */
	private String[] dayNumber = new String[WEEK.length + DAY_CELLS];

	/**
	 * day_c is the caller's day of today; the cell of today is found from the device's date, as
	 * year_c may carry a picked year.
	 */
	public CalendarView(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
		this.context = context;
		this.res = rs;
		Calendar calendar = Calendar.getInstance();
		// clear() drops the time fields, so only the date set next counts.
		calendar.clear();
		// A month past December or before January moves the year along.
		calendar.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		showYear = calendar.get(Calendar.YEAR);
		showMonth = calendar.get(Calendar.MONTH) + 1;
		// Column of the 1st: 0 for Sunday through 6 for Saturday.
		int firstWeekDay = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Still on the 1st, so moving back one month gives the previous month's length, for
		// example 29 for February of a leap year.
		calendar.add(Calendar.MONTH, -1);
		int daysOfLastMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Example: a 31-day month starting on Wednesday gives startPosition 7 + 3 = 10 and
		// endPosition 40. Cells 7 to 9 then show the previous month's last three days, and cells
		// 41 to 48 show 1 to 8.
		startPosition = WEEK.length + firstWeekDay;
		endPosition = startPosition + daysOfMonth - 1;
		for (int i = 0; i < dayNumber.length; i++) {
			if (i < WEEK.length) {
				dayNumber[i] = WEEK[i];
			} else if (i < startPosition) {
				// Counts back from the 1st: with startPosition 10 and a 30-day previous month,
				// cell 7 gets 28 and cell 9 gets 30.
				dayNumber[i] = String.valueOf(daysOfLastMonth - (startPosition - i) + 1);
			} else if (i <= endPosition) {
				dayNumber[i] = String.valueOf(i - startPosition + 1);
			} else {
				// Cell endPosition + 1 shows 1, and later cells count up from there.
				dayNumber[i] = String.valueOf(i - endPosition);
			}
		}

		Calendar today = Calendar.getInstance();
		// The month is compared 1-based on both sides.
		if (today.get(Calendar.YEAR) == showYear && today.get(Calendar.MONTH) + 1 == showMonth) {
			todayPosition = startPosition + today.get(Calendar.DAY_OF_MONTH) - 1;
		}
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			// Fixed height of 40 dp, converted to pixels with the screen density.
			textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (40 * res.getDisplayMetrics().density)));
		}
		textView.setText(dayNumber[position]);
		textView.setTypeface(position == todayPosition ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		if (position < WEEK.length) {
			textView.setTextColor(Color.parseColor("#666666"));
			textView.setBackgroundColor(Color.parseColor("#EFEFF4"));
		} else {
			textView.setBackgroundColor(Color.WHITE);
			if (position == todayPosition) {
				textView.setTextColor(Color.RED);
			} else if (position < startPosition || position > endPosition) {
				textView.setTextColor(Color.parseColor("#BBBBBB"));
			} else {
				textView.setTextColor(Color.BLACK);
			}
		}
		return textView;
	}

	/** 点击的格子的文字: a day number, or the weekday of a header cell. */
	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	/** Not zero-padded: "3" for March. */
	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	public int getStartPositon() {
		return startPosition;
	}

	public int getEndPosition() {
		return endPosition;
	}
}
