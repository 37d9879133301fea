/*
 * Splits a combined date-time string into separate date and minute-precision time strings.
 */
package com.weldelia.app.international.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 拆分日期时间: "yyyy-MM-dd HH:mm:ss" (seconds optional) gives {"yyyy-MM-dd", "HH:mm"}, e.g.
	 * "2025-03-01 13:05:00" gives {"2025-03-01", "13:05"}. Text that is not a date and time comes
	 * back whole as the date, with an empty time.
	 */
	public static String[] parseDate(String dateTime) {
		Date date;
		try {
			// The pattern stops at minutes, and parse(String) does not require the whole text to
			// be used, so trailing ":00" seconds are ignored rather than rejected.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return new String[] { dateTime, "" };
		}
		// A new formatter is made for each call because SimpleDateFormat is not thread-safe and
		// must not be shared across threads.
		return new String[] { new SimpleDateFormat("yyyy-MM-dd").format(date),
				new SimpleDateFormat("HH:mm").format(date) };
	}
}
