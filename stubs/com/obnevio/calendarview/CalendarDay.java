// Stand-in for the calendar view library (not served): one day of the calendar, with the marks
// ("schemes") that the app draws on it.
package com.obnevio.calendarview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CalendarDay implements Serializable {

    /** One mark on a day: its kind, a colour or drawable id, and a free value. */
    public static class Scheme implements Serializable {
        public String scheme;
        public int shcemeColor;
        public Object obj;
    }

    private int year;
    private int month;
    private int day;
    private boolean currentMonth = true;
    private List<Scheme> schemes;

    public CalendarDay() {
    }

    CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }

    /** Whether the day belongs to the month of the page that shows it. */
    public boolean isCurrentMonth() { return currentMonth; }
    void setCurrentMonth(boolean currentMonth) { this.currentMonth = currentMonth; }

    public boolean isCurrentDay() { return compareTo(CalendarUtils.today()) == 0; }
    public boolean isAfterCurrentDay() { return compareTo(CalendarUtils.today()) > 0; }

    public boolean isSameMonth(CalendarDay other) {
        return other != null && year == other.year && month == other.month;
    }

    public long getTimeInMillis() {
        return CalendarUtils.toJava(this).getTimeInMillis();
    }

    public List<Scheme> getSchemes() { return schemes; }
    public void setSchemes(List<Scheme> schemes) { this.schemes = schemes; }

    public void addScheme(Scheme scheme) {
        if (schemes == null) {
            schemes = new ArrayList<>();
        }
        schemes.add(scheme);
    }

    int compareTo(CalendarDay other) {
        return Integer.compare(year * 10000 + month * 100 + day, other.year * 10000 + other.month * 100 + other.day);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && compareTo((CalendarDay) o) == 0;
    }

    @Override
    public int hashCode() {
        return year * 10000 + month * 100 + day;
    }

    /** yyyyMMdd, the key of the marked days. */
    @Override
    public String toString() {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }
}
