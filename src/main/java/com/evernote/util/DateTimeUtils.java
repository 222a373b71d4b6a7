package com.evernote.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Day arithmetic and date texts.
 */
public class DateTimeUtils {

    public static long daysToMillis(long days) {
        return TimeUnit.DAYS.toMillis(days);
    }

    public static long millisToDays(long millis) {
        return TimeUnit.MILLISECONDS.toDays(millis);
    }

    public static long hoursToMillis(long hours) {
        return TimeUnit.HOURS.toMillis(hours);
    }

    /** The time between two showings of a prompt shown once every so many days. */
    public static long getShowInterval(int days) {
        return daysToMillis(days);
    }

    /** Whether less than interval has passed since time. */
    public static boolean isWithin(long time, long interval) {
        return System.currentTimeMillis() - time < interval;
    }

    /** Whether at least duration has passed since time. */
    public static boolean hasElapsed(long time, long duration) {
        return System.currentTimeMillis() - time >= duration;
    }

    /** Whole days from the second time until the first, as the days left until a date; negative once it has passed. */
    public static long daysBetween(long until, long from) {
        return TimeUnit.MILLISECONDS.toDays(until - from);
    }

    /** The first millisecond of the calendar's day. */
    public static long startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    public static boolean isToday(long time) {
        return DateUtils.isToday(time);
    }

    public static boolean isToday(Long time) {
        return time != null && isToday(time.longValue());
    }

    /** The calendar's day as a number such as 20240131. */
    public static int toDateNumber(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String formatDate(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /** A list header: "Today", "Yesterday", a weekday this week, else the date. */
    public static String formatDateHeader(Context context, long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
    }

    /** The time of a message today, else its date. */
    public static String formatMessageTime(Context context, long time) {
        return isToday(time) ? DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME) : formatDate(context, time);
    }
}
