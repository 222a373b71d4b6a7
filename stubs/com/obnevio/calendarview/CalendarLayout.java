// Stand-in for the calendar view library (not served): holds a CalendarView above the page's
// content and switches it between the month (expanded) and the week (collapsed) view.
package com.obnevio.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private CalendarView calendarView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CalendarView) {
                return (CalendarView) child;
            }
        }
        throw new IllegalStateException("CalendarLayout holds no CalendarView");
    }

    public boolean isExpanded() {
        return calendarView().isMonthView();
    }

    public void expand() {
        calendarView().showMonthView(true);
    }

    public void collapse() {
        calendarView().showMonthView(false);
    }
}
