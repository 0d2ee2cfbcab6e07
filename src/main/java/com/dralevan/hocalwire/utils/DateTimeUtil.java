package com.dralevan.hocalwire.utils;

import com.dralevan.hocalwire.common.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers. The server sends and expects dates as "yyyy-MM-dd HH:mm:ss" text in
 * GMT; the app keeps local copies of the same form (for example date_news_local) in the device
 * time zone.
 */
public class DateTimeUtil {
	private static final String TAG = "DateTimeUtil";

	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy";
	private static final String DISPLAY_DATE_TIME_FORMAT = "dd MMM yyyy, hh:mm a";
	private static final String DISPLAY_TIME_FORMAT = "hh:mm a";

	/**
	 * Forms accepted when reading a date; the first is the one the app writes.
	 */
	private static final String[] PARSE_FORMATS = { DATE_TIME_FORMAT, "yyyy-MM-dd HH:mm:ss.S",
			"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private static SimpleDateFormat getFormat(String pattern, TimeZone zone) {
		// Locale.ENGLISH keeps month names, AM/PM and digits the same on every device.
		// SimpleDateFormat keeps parse state, so each call builds its own instead of sharing one
		// across threads.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
		format.setTimeZone(zone);
		// Strict parsing: "2017-02-30" is rejected instead of rolling over to 2 March.
		format.setLenient(false);
		return format;
	}

	private static TimeZone gmt() {
		// GMT with no offset, so the text exchanged with the server has no daylight-saving shifts.
		return TimeZone.getTimeZone("GMT");
	}

	/**
	 * Reads a date string in the given zone; null when it is empty or in no known form.
	 */
	private static Date parse(String date, TimeZone zone) {
		if (!CommonUtils.isValidString(date)) {
			return null;
		}
		String s = date.trim();
		// The longest form must come first. parse(String) ignores text after a match, so
		// "yyyy-MM-dd" placed first would read "2017-03-05 16:30:00" as midnight. Trailing text
		// after a full match is dropped: "2017-03-05 16:30:00.5" matches the first form.
		for (String pattern : PARSE_FORMATS) {
			try {
				return getFormat(pattern, zone).parse(s);
			} catch (ParseException e) {
				// try the next form
			}
		}
		Logger.debug(TAG, "Unparsable date: " + date);
		return null;
	}

	/**
	 * @return the local date for a local "yyyy-MM-dd HH:mm:ss" string, or null
	 */
	public static Date getDateFromString(String date) {
		return parse(date, TimeZone.getDefault());
	}

	/**
	 * @return milliseconds of a local date string, or 0 when it cannot be read
	 */
	public static long getDateMillisFromString(String date) {
		Date d = getDateFromString(date);
		return d == null ? 0 : d.getTime();
	}

	/**
	 * @return the date as a local "yyyy-MM-dd HH:mm:ss" string
	 */
	public static String getDateTimeString(Date date) {
		return getFormat(DATE_TIME_FORMAT, TimeZone.getDefault()).format(date);
	}

	/**
	 * @return the instant as a GMT "yyyy-MM-dd HH:mm:ss" string, or null for null
	 */
	public static String getDateFromMillis(Long millis) {
		if (millis == null) {
			return null;
		}
		return getFormat(DATE_TIME_FORMAT, gmt()).format(new Date(millis));
	}

	/**
	 * @return the instant in local time, in the given pattern
	 */
	public static String getDateFromMillis(long millis, String pattern) {
		// Unlike the Long overload, this one formats in the device zone, not GMT. Which one runs
		// depends on whether the argument is a boxed Long or a long.
		return getFormat(pattern, TimeZone.getDefault()).format(new Date(millis));
	}

	/**
	 * @return the current local time as "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCurrentTime() {
		return getDateTimeString(new Date());
	}

	/**
	 * @return the current time in GMT as "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCurrentTimeGMTString() {
		return getFormat(DATE_TIME_FORMAT, gmt()).format(new Date());
	}

	/**
	 * Converts a GMT date string from the server to the same instant in local time. Text that
	 * cannot be read is handed back unchanged.
	 */
	public static String getCurrentTimeStringFromGMT(String gmtDate) {
		Date d = parse(gmtDate, gmt());
		if (d == null) {
			return gmtDate;
		}
		return getDateTimeString(d);
	}

	/**
	 * Converts a local date string to the same instant in GMT, for the server. Text that cannot
	 * be read is handed back unchanged.
	 */
	public static String getGMTTimeStringFromCurrent(String localDate) {
		Date d = getDateFromString(localDate);
		if (d == null) {
			return localDate;
		}
		return getFormat(DATE_TIME_FORMAT, gmt()).format(d);
	}

	/**
	 * @return a GMT date string from the server shown as a local date, e.g. "05 Mar 2017"; ""
	 *         when it cannot be read
	 */
	public static String getDisplayDateFromString(String gmtDate) {
		Date d = parse(gmtDate, gmt());
		return d == null ? "" : getFormat(DISPLAY_DATE_FORMAT, TimeZone.getDefault()).format(d);
	}

	/**
	 * @return a GMT date string shown as local date and time, e.g. "05 Mar 2017, 04:30 PM"; ""
	 *         when it cannot be read
	 */
	public static String getDisplayDateTimeFromString(String gmtDate) {
		Date d = parse(gmtDate, gmt());
		return d == null ? "" : getFormat(DISPLAY_DATE_TIME_FORMAT, TimeZone.getDefault()).format(d);
	}

	/**
	 * @return how many calendar days before today the instant falls: 0 today, 1 yesterday, and
	 *         negative for days ahead
	 */
	public static int getPastDayForTime(long millis) {
		Calendar today = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(millis);
		clearTime(today);
		clearTime(day);
		// Rounding absorbs days of 23 or 25 hours at daylight-saving changes. Plain division would
		// give e.g. 23/24 = 0.958 and truncate to 0 instead of 1.
		return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (24d * 60 * 60 * 1000));
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * @return a local time as "04:30 PM"
	 */
	static String getDisplayTime(Date date) {
		return getFormat(DISPLAY_TIME_FORMAT, TimeZone.getDefault()).format(date);
	}

	/**
	 * @return a local date as "05 Mar 2017"
	 */
	static String getDisplayDate(Date date) {
		return getFormat(DISPLAY_DATE_FORMAT, TimeZone.getDefault()).format(date);
	}
}
