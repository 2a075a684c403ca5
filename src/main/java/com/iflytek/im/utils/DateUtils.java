/*
 * Formats a message timestamp relative to the device clock and default time zone. It checks
 * yesterday first, then today, then the current year.
 */
package com.iflytek.im.utils;

import android.content.Context;

import com.iflytek.im.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具。
 */
public class DateUtils {

	/**
	 * 友好的时间显示：今天显示"HH:mm"，昨天显示"昨天 HH:mm"，今年显示"M月d日"，更早显示"yyyy-MM-dd"。
	 */
	public static String getFriendlyFormatTimeByDate(Context context, long timestamp) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(timestamp);
		Date date = then.getTime();
		Calendar yesterday = (Calendar) now.clone();
		// Subtracting a day from a copy of now handles the year boundary. On the first day of a
		// year, yesterday falls in the previous year, which a comparison within the same year
		// would miss.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return context.getString(R.string.yesterday) + " "
					+ new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			// Any other day of this year, a future one included, falls through to the
			// month-and-day format. For example, three days ago shows only month and day.
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
			}
			return new SimpleDateFormat("M月d日", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
