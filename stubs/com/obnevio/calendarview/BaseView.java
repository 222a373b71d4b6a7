// Stand-in for the calendar view library (not served): a page of day cells, seven to a row. The
// app's month and week views draw each cell; this class lays the cells out and reports taps.
package com.obnevio.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import java.util.List;

public abstract class BaseView extends View {

    protected final Paint mCurMonthTextPaint = paint(0xFF333333);
    protected final Paint mOtherMonthTextPaint = paint(0xFFBBBBBB);
    protected final Paint mSchemePaint = paint(0xFFEEEEEE);
    protected final Paint mSelectedPaint = paint(0xFF2DBE60);
    protected final Paint mSelectTextPaint = paint(Color.WHITE);
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    CalendarView calendarView;
    List<CalendarDay> items;

    public BaseView(Context context) {
        super(context);
        mItemHeight = CalendarView.itemHeight(context);
        float textSize = 15 * context.getResources().getDisplayMetrics().scaledDensity;
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mSelectTextPaint}) {
            p.setTextSize(textSize);
            p.setTextAlign(Paint.Align.CENTER);
        }
    }

    private static Paint paint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        return p;
    }

    void setup(CalendarView calendarView, List<CalendarDay> items) {
        this.calendarView = calendarView;
        this.items = items;
    }

    /** Called once the cell sizes are known, before the cells are drawn. */
    protected void onPreviewHook() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = w / 7;
        onPreviewHook();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < items.size(); i++) {
            CalendarDay day = items.get(i);
            CalendarDay marked = calendarView.getSchemeDates().get(day.toString());
            day.setSchemes(marked == null ? null : marked.getSchemes());
            boolean hasScheme = day.getSchemes() != null && !day.getSchemes().isEmpty();
            drawCell(canvas, day, (i % 7) * mItemWidth, (i / 7) * mItemHeight, hasScheme,
                    day.equals(calendarView.getSelectedCalendar()));
        }
    }

    abstract void drawCell(Canvas canvas, CalendarDay day, int x, int y, boolean hasScheme, boolean isSelected);

    /** The day under a point of this page, or null. */
    CalendarDay dayAt(float x, float y) {
        if (mItemWidth <= 0) {
            return null;
        }
        int index = (int) (y / mItemHeight) * 7 + Math.min(6, (int) (x / mItemWidth));
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            CalendarDay day = dayAt(event.getX(), event.getY());
            if (day != null) {
                calendarView.onDayClick(day);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
