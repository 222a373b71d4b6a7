// Stand-in for the calendar view library (not served): a month pager and a week pager over the
// selectable range, one of them shown at a time. The page classes are named by the layout's
// month_view and week_view attributes. Marked days ("scheme dates") are keyed by yyyyMMdd.
package com.obnevio.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends FrameLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(CalendarDay calendar);

        void onCalendarSelect(CalendarDay calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<CalendarDay> weekCalendars);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    /** Lets the page take a tap on a day before it is selected. */
    public interface OnCalendarInterceptListener {
        boolean shouldInterceptCalendar(CalendarDay calendar);

        void openNewNoteForDate(CalendarDay day, boolean openNewEditor);
    }

    private final ViewPager monthViewPager;
    private final ViewPager weekViewPager;
    private final String monthViewClass;
    private final String weekViewClass;
    private final CalendarDay currentCalendar = CalendarUtils.today();
    private final Map<String, CalendarDay> schemeDates = new HashMap<>();
    private CalendarDay min = new CalendarDay(currentCalendar.getYear() - 1, 1, 1);
    private CalendarDay max = new CalendarDay(currentCalendar.getYear() + 1, 12, 31);
    private CalendarDay selected = currentCalendar;
    private boolean syncing;
    private boolean attached;
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearListener;
    private OnMonthChangeListener monthListener;
    private OnWeekChangeListener weekListener;
    private OnViewChangeListener viewListener;
    private OnCalendarInterceptListener interceptListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        monthViewClass = attribute(context, attrs, "month_view");
        weekViewClass = attribute(context, attrs, "week_view");
        monthViewPager = pager(context, true, 6);
        weekViewPager = pager(context, false, 1);
        weekViewPager.setVisibility(GONE);
        sync(false);
    }

    static int itemHeight(Context context) {
        return (int) (56 * context.getResources().getDisplayMetrics().density);
    }

    private static String attribute(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || id == 0) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        String value = a.getString(0);
        a.recycle();
        return value;
    }

    private ViewPager pager(Context context, boolean month, int rows) {
        ViewPager pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(new Pages(month));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(month, position);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, rows * itemHeight(context)));
        return pager;
    }

    private final class Pages extends PagerAdapter {
        private final boolean month;

        Pages(boolean month) {
            this.month = month;
        }

        @Override
        public int getCount() {
            return (month ? monthIndex(max) : weekIndex(max)) + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseView page = newPage(month ? monthViewClass : weekViewClass);
            page.setup(CalendarView.this, month ? CalendarUtils.monthDays(monthOf(position).getYear(),
                    monthOf(position).getMonth()) : CalendarUtils.weekDays(weekOf(position)));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    private BaseView newPage(String className) {
        try {
            return (BaseView) Class.forName(className).getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException | NullPointerException e) {
            throw new IllegalStateException("calendar page class " + className, e);
        }
    }

    private int monthIndex(CalendarDay day) {
        return (day.getYear() - min.getYear()) * 12 + day.getMonth() - min.getMonth();
    }

    private CalendarDay monthOf(int position) {
        int months = min.getMonth() - 1 + position;
        return new CalendarDay(min.getYear() + months / 12, months % 12 + 1, 1);
    }

    private int weekIndex(CalendarDay day) {
        long millis = CalendarUtils.weekFirstDay(day).getTimeInMillis() - CalendarUtils.weekFirstDay(min).getTimeInMillis();
        return (int) Math.round(millis / (7 * 86400000.0));
    }

    private CalendarDay weekOf(int position) {
        return CalendarUtils.addDays(CalendarUtils.weekFirstDay(min), position * 7);
    }

    private CalendarDay clamp(CalendarDay day) {
        return day.compareTo(min) < 0 ? min : day.compareTo(max) > 0 ? max : day;
    }

    /** Shows the selected day's month and week pages and redraws them. */
    private void sync(boolean smooth) {
        syncing = true;
        monthViewPager.setCurrentItem(monthIndex(selected), smooth);
        weekViewPager.setCurrentItem(weekIndex(selected), smooth);
        syncing = false;
        for (ViewPager pager : new ViewPager[]{monthViewPager, weekViewPager}) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                pager.getChildAt(i).invalidate();
            }
        }
    }

    /** Selects a day, tells the listeners and, when it is in another month, the month listeners. */
    private void select(CalendarDay day, boolean smooth, boolean notify, boolean isClick) {
        CalendarDay old = selected;
        selected = day;
        sync(smooth);
        if (!notify) {
            return;
        }
        if (selectListener != null) {
            selectListener.onCalendarSelect(day, isClick);
        }
        if (old.getYear() != day.getYear() && yearListener != null) {
            yearListener.onYearChange(day.getYear());
        }
        if (!old.isSameMonth(day) && monthListener != null) {
            monthListener.onMonthChange(day.getYear(), day.getMonth());
        }
    }

    private void onPageShown(boolean month, int position) {
        if (syncing || month != isMonthView()) {
            return;
        }
        CalendarDay first = month ? monthOf(position) : weekOf(position);
        if (month ? !selected.isSameMonth(first) : weekIndex(selected) != position) {
            select(clamp(first), false, true, false);
        }
        if (!month && weekListener != null) {
            weekListener.onWeekChange(getCurrentWeekCalendars());
        }
    }

    void onDayClick(CalendarDay day) {
        if (interceptListener != null && interceptListener.shouldInterceptCalendar(day)) {
            interceptListener.openNewNoteForDate(day, true);
        } else if (day.compareTo(min) < 0 || day.compareTo(max) > 0) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(day);
            }
        } else {
            select(day, true, true, true);
        }
    }

    boolean isMonthView() {
        return monthViewPager.getVisibility() == VISIBLE;
    }

    /** Shows the month pager (true) or the week pager of the selected day, and tells the listener. */
    void showMonthView(boolean month) {
        monthViewPager.setVisibility(month ? VISIBLE : GONE);
        weekViewPager.setVisibility(month ? GONE : VISIBLE);
        sync(false);
        if (viewListener != null) {
            viewListener.onViewChange(month);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached && viewListener != null) {
            viewListener.onViewChange(isMonthView());
        }
        // The first month shown is reported like any later one.
        if (!attached && monthListener != null) {
            monthListener.onMonthChange(selected.getYear(), selected.getMonth());
        }
        attached = true;
    }

    /** Expands the holding CalendarLayout to the month view, or collapses it to the week view. */
    public void setExpanded(boolean expanded) {
        showMonthView(expanded);
    }

    public void setSelectSingleMode() {
        // One day at a time is the only selection this calendar keeps.
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        min = new CalendarDay(minYear, minMonth, minDay);
        max = new CalendarDay(maxYear, maxMonth, maxDay);
        selected = clamp(selected);
        monthViewPager.getAdapter().notifyDataSetChanged();
        weekViewPager.getAdapter().notifyDataSetChanged();
        sync(false);
    }

    /** Moves both pagers to a day in range; selectDay makes it the selected day. */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll, boolean invokeListener, boolean selectDay) {
        CalendarDay target = new CalendarDay(year, month, day);
        if (target.compareTo(min) < 0 || target.compareTo(max) > 0) {
            return;
        }
        if (selectDay) {
            select(target, smoothScroll, invokeListener, false);
        } else {
            syncing = true;
            monthViewPager.setCurrentItem(monthIndex(target), smoothScroll);
            weekViewPager.setCurrentItem(weekIndex(target), smoothScroll);
            syncing = false;
        }
    }

    public void scrollToCurrent(boolean smoothScroll) {
        scrollToCalendar(currentCalendar.getYear(), currentCalendar.getMonth(), currentCalendar.getDay(), smoothScroll, true, true);
    }

    public void addSchemeDate(CalendarDay day) {
        schemeDates.put(day.toString(), day);
        sync(false);
    }

    public void clearSchemeDate() {
        schemeDates.clear();
        sync(false);
    }

    public Map<String, CalendarDay> getSchemeDates() {
        return schemeDates;
    }

    public int getCurYear() {
        return currentCalendar.getYear();
    }

    public int getCurMonth() {
        return currentCalendar.getMonth();
    }

    public int getCurDay() {
        return currentCalendar.getDay();
    }

    /** Today; the same object on every call, so marks set on it stay. */
    public CalendarDay getCurrentCalendar() {
        return currentCalendar;
    }

    public CalendarDay getSelectedCalendar() {
        return selected;
    }

    /** The days of the week page shown. */
    public List<CalendarDay> getCurrentWeekCalendars() {
        return CalendarUtils.weekDays(weekOf(weekViewPager.getCurrentItem()));
    }

    public ViewPager getMonthViewPager() {
        return monthViewPager;
    }

    public ViewPager getWeekViewPager() {
        return weekViewPager;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        weekListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        viewListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
    }
}
