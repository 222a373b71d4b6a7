package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.AppLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Contains helper methods for formatting dates.
 */
public class DateFormatUtils {
	
	protected static final AppLogger log = AppLogger.forClass(DateFormatUtils.class);
	
	/**
	 * SimpleDateFormat is not thread-safe, so the cache is only read and filled inside the
	 * synchronized formatDate. The key is the format string joined with the locale's string form,
	 * and entries are never removed.
	 */
	protected static Map<String, SimpleDateFormat> formatCache = new HashMap<String, SimpleDateFormat>();
	
	/**
	 * Formatted for use when necessary to include only the day and time.
	 * 
	 * @return The current date (day) and the current time (hours, minutes, seconds).
	 * 
	 * @see #getYearAndDay()
	 */
	public static String getDayAndTime() {
		// "D" is day of year, from 1 to 366, not day of month; the first of February gives 32.
		return formatDate("D H:mm:ss", Locale.US, System.currentTimeMillis());
	} // getDayAndTime

	/**
	 * Formatted for use when necessary to include only the year and day.
	 *
	 * @return The current day of the year and year.
	 *
	 * @see #getDayAndTime()
     */
	public static synchronized String getYearAndDay() {
		// Gives the year, a dash, and the unpadded day of year, such as "-32" after the year for
		// the first of February.
		return formatDate("yyyy-D", Locale.US, System.currentTimeMillis());
	}

	/**
	 * Returns a {@link String} representation of the given time formatted using the given <code>format</code> and <code>locale</code>.
	 * Formatters are cached per format and locale.
	 *
	 * @param format The date format pattern.
	 * @param locale The <code>Locale</code> to format with.
	 * @param timeMillis The time in milliseconds; negative values are replaced by <code>System.currentTimeMillis()</code>.
	 *
	 * @return The formatted date, or <code>null</code> if <code>locale</code> is <code>null</code>.
     */
	private static synchronized @Nullable String formatDate(@Nullable String format, @Nullable Locale locale, long timeMillis) {
		if(null == locale) {
			log.logWarn("getDateImpl - locale is null; returning null", null);
	
			return null;
		}

		// Negative times are treated as now, so instants before 1970 cannot be formatted through
		// this method.
		if (timeMillis < 0) {
			log.logDebug("getDateImpl - timeMillis is negative; setting to System.currentTimeMillis()", null);

			timeMillis = System.currentTimeMillis();
		}

		SimpleDateFormat sdf = DateFormatUtils.formatCache.get(format + locale);

		if(null == sdf) {
			sdf = new SimpleDateFormat(format, locale);
	
			DateFormatUtils.formatCache.put(format + locale, sdf);
		}
	
		// The long is boxed and read as milliseconds since the epoch.
		return sdf.format(timeMillis);
	} // formatDate

	/**
	 * Returns the device's time format, a spelled-out day-of-week format and the device's date format.
	 *
	 * @param context
	 *    A {@link Context} for obtaining the device formats.
	 *
	 * @return An {@link ArrayList} of {@link DateFormat}s.
     */
	public static ArrayList<DateFormat> getDateFormats(@NonNull final Context context) {
		ArrayList<DateFormat> formats = new ArrayList<DateFormat>();

		formats.add(android.text.format.DateFormat.getTimeFormat(context)); // format for time based on device locale
		// Uses the default locale and a new instance on every call, outside the cache.
		formats.add(new SimpleDateFormat("EEEE")); // day of week - spelled out
		formats.add(android.text.format.DateFormat.getDateFormat(context)); // format for date based on device locale

		return formats;
	} // getDateFormats
} // class
