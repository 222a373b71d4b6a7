// Stand-in for the calendar view library (not served): a month page, whole weeks from Sunday.
package com.obnevio.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Draws a day cell through hooks in order: onLoopStart, onDrawItem, onDrawSelected if selected,
 * onDrawScheme if marked, then onDrawText; mLineCount is rows shown.
 */
public abstract class MonthView extends BaseView {

    /** The number of week rows of this month. */
    protected int mLineCount;

    public MonthView(Context context) {
        super(context);
    }

    @Override
    void setup(CalendarView calendarView, java.util.List<CalendarDay> items) {
        super.setup(calendarView, items);
        mLineCount = items.size() / 7;
    }

    @Override
    void drawCell(Canvas canvas, CalendarDay day, int x, int y, boolean hasScheme, boolean isSelected) {
        onLoopStart(x, y);
        onDrawItem(canvas, day, x, y, hasScheme, isSelected);
        if (isSelected) {
            onDrawSelected(canvas, day, x, y, hasScheme);
        }
        if (hasScheme) {
            onDrawScheme(canvas, day, x, y);
        }
        onDrawText(canvas, day, x, y, hasScheme, isSelected);
    }

    protected void onLoopStart(int x, int y) {
    }

    protected void onDrawItem(Canvas canvas, CalendarDay calendar, int x, int y, boolean hasScheme, boolean isSelected) {
    }

    protected abstract boolean onDrawSelected(Canvas canvas, CalendarDay calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, CalendarDay calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, CalendarDay calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
