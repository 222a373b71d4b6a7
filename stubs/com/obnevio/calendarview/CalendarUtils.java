// Stand-in for the calendar view library (not served): date arithmetic of the calendar pages.
// Months run 1 to 12; weekStart is a java.util.Calendar day of the week (1 = Sunday, 2 = Monday).
package com.obnevio.calendarview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class CalendarUtils {

    private CalendarUtils() {
    }

    public static int getMonthDaysCount(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int daysInMonth(int year, int month) {
        return getMonthDaysCount(year, month);
    }

    /** How many days of the month before it a month page shows before its 1st, for weeks beginning on weekStart. */
    public static int getMonthViewOffset(int year, int month, int day, int weekStart) {
        return (dayOfWeek(year, month, 1) - weekStart + 7) % 7;
    }

    /** A month page's days: offset days before the given day, up to the end of the week that holds the month's last day. */
    public static List<CalendarDay> getMonthViewDays(int year, int month, int day, int offset) {
        List<CalendarDay> days = new ArrayList<>();
        CalendarDay last = new CalendarDay(year, month, getMonthDaysCount(year, month));
        for (CalendarDay d = addDays(new CalendarDay(year, month, day), -offset); d.compareTo(last) <= 0 || days.size() % 7 != 0; d = addDays(d, 1)) {
            days.add(d);
        }
        return days;
    }

    /** Days from the given day of the month to the end of the week that holds the month's last day. */
    public static int getRangeSpan(int year, int month, int day, int weekStart) {
        int last = getMonthDaysCount(year, month);
        int trailing = (weekStart + 6 - dayOfWeek(year, month, last) + 7) % 7;
        return last - day + 1 + trailing;
    }

    /** The first and the last day of the span days that begin at the given day. */
    public static List<CalendarDay> getDateRange(int year, int month, int day, int span) {
        List<CalendarDay> range = new ArrayList<>();
        if (span < 1) {
            return range;
        }
        CalendarDay first = new CalendarDay(year, month, day);
        range.add(first);
        range.add(addDays(first, span - 1));
        return range;
    }

    /** The number of the day's week within its month, 1 for the week that holds the 1st. */
    public static int weekCalendarSeq(CalendarDay day, int weekStart) {
        int offset = (dayOfWeek(day.getYear(), day.getMonth(), 1) - weekStart + 7) % 7;
        return (offset + day.getDay() - 1) / 7 + 1;
    }

    static int dayOfWeek(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    static Calendar toJava(CalendarDay day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(day.getYear(), day.getMonth() - 1, day.getDay());
        return c;
    }

    static CalendarDay fromJava(Calendar c) {
        return new CalendarDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    static CalendarDay addDays(CalendarDay day, int days) {
        Calendar c = toJava(day);
        c.add(Calendar.DAY_OF_MONTH, days);
        return fromJava(c);
    }

    static CalendarDay today() {
        return fromJava(Calendar.getInstance());
    }

    /** The first day of the week (starting on Sunday) that holds the day. */
    static CalendarDay weekFirstDay(CalendarDay day) {
        return addDays(day, 1 - dayOfWeek(day.getYear(), day.getMonth(), day.getDay()));
    }

    /** The days of a month page: whole weeks from Sunday, the month's own days marked current. */
    static List<CalendarDay> monthDays(int year, int month) {
        List<CalendarDay> days = new ArrayList<>();
        CalendarDay first = weekFirstDay(new CalendarDay(year, month, 1));
        CalendarDay last = new CalendarDay(year, month, getMonthDaysCount(year, month));
        for (CalendarDay d = first; d.compareTo(last) <= 0 || days.size() % 7 != 0; d = addDays(d, 1)) {
            d.setCurrentMonth(d.getMonth() == month);
            days.add(d);
        }
        return days;
    }

    static List<CalendarDay> weekDays(CalendarDay firstDay) {
        List<CalendarDay> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(addDays(firstDay, i));
        }
        return days;
    }
}
