package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipes can be turned off, or kept inside a range of pages. Pages set from code
 * are never held back.
 */
public class RangedViewPager extends ViewPager {

    private boolean swipeable = true;
    private boolean contiguousRangeEnabled;
    private int rangeStart;
    private int rangeEnd;
    private float downX;

    public RangedViewPager(Context context) {
        super(context);
    }

    public RangedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public void setContiguousRangeEnabled(boolean enabled) {
        contiguousRangeEnabled = enabled;
    }

    /** While the range is enabled, swipes go only between the pages start to end, both included. */
    public void setSwipeableContiguousRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
    }

    /** Whether the touch may move the pages: a swipe from outside the range, or out of it, may not. */
    private boolean allowed(MotionEvent ev) {
        if (!swipeable) {
            return false;
        }
        if (!contiguousRangeEnabled) {
            return true;
        }
        int item = getCurrentItem();
        if (item < rangeStart || item > rangeEnd) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            return !(dx < 0 && item >= rangeEnd) && !(dx > 0 && item <= rangeStart);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowed(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allowed(ev) && super.onTouchEvent(ev);
    }
}
