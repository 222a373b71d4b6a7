// Stand-in for the calendar view library (not served): a week page, one row from Sunday.
package com.obnevio.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Draws a day cell through hooks given only x: onDrawItem, onDrawSelected if selected,
 * onDrawScheme if marked, onDrawText.
 */
public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    @Override
    void drawCell(Canvas canvas, CalendarDay day, int x, int y, boolean hasScheme, boolean isSelected) {
        onDrawItem(canvas, day, x, hasScheme, isSelected);
        if (isSelected) {
            onDrawSelected(canvas, day, x, hasScheme);
        }
        if (hasScheme) {
            onDrawScheme(canvas, day, x);
        }
        onDrawText(canvas, day, x, hasScheme, isSelected);
    }

    protected void onDrawItem(Canvas canvas, CalendarDay calendar, int x, boolean hasScheme, boolean isSelected) {
    }

    protected abstract boolean onDrawSelected(Canvas canvas, CalendarDay calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, CalendarDay calendar, int x);

    protected abstract void onDrawText(Canvas canvas, CalendarDay calendar, int x, boolean hasScheme, boolean isSelected);
}
