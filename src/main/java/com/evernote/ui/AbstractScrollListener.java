/*
 * Turns raw AbsListView scroll callbacks into a direction code for subclasses. Each onScroll
 * compares the new first visible position against the last recorded reference (lastFirstVisible,
 * lastChildTop). When that position is unchanged, it compares the top of the first child instead,
 * then calls onScrollDirection. The reference is recorded at the first callback, refreshed only
 * after a real direction is reported, and reset by onScrollStateChanged when a drag starts, so
 * small moves add up against a fixed point until they pass slideMinOffset.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AbsListView;

import app.log.AppLogger;
import com.evernote.Evernote;
import com.obnevio.lightnote.R;

public abstract class AbstractScrollListener implements AbsListView.OnScrollListener {
    /**
     * Pixel threshold read once from resources in the static block and shared by every instance.
     */
    private static int slideMinOffset;
    /**
     * -1 until a first child has been measured; it keeps its old value when recordScrollPosition
     * finds no child.
     */
    private int lastChildTop = -1;
    /**
     * -1 marks that no reference exists yet, which onScroll treats as the first callback.
     */
    private int lastFirstVisible = -1;

    static {
        new AppLogger(AbstractScrollListener.class.getSimpleName(), null);
        // Needs the application context to exist when this class is first loaded.
        slideMinOffset = Evernote.getAppContext().getResources().getDimensionPixelOffset(R.dimen.slide_min_offset);
    }

    /**
     * Stores the reference point that later onScroll calls measure against.
     */
    private void recordScrollPosition(AbsListView absListView, int firstVisible) {
        this.lastFirstVisible = firstVisible;
        if (absListView.getChildCount() > 0) {
            View childAt = absListView.getChildAt(0);
            if (childAt != null) {
                this.lastChildTop = childAt.getTop();
            }
        }
    }

    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int previousFirstVisible = this.lastFirstVisible;
        // The first callback only records a reference and reports no clear movement (2).
        if (previousFirstVisible == -1) {
            recordScrollPosition(absListView, firstVisibleItem);
            onScrollDirection(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 2);
            return;
        }
        int childTop = -1;
        int direction = 1;
        // A larger first visible index means the list moved toward the bottom, so direction stays
        // 1.
        if (firstVisibleItem <= previousFirstVisible) {
            if (firstVisibleItem < previousFirstVisible) {
                direction = 0;
            } else {
                // Same first item, so the pixel top of child 0 decides the direction.
                if (absListView.getChildCount() > 0) {
                    View childAt = absListView.getChildAt(0);
                    if (childAt != null) {
                        childTop = childAt.getTop();
                    }
                }
                // No child view could be measured, so no direction is reported and the reference
                // is kept.
                if (childTop == -1) {
                    onScrollDirection(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 2);
                    return;
                } else if (childTop == this.lastChildTop) {
                    onScrollDirection(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 2);
                    return;
                } else if (childTop - this.lastChildTop > slideMinOffset) {
                    direction = 0;
                } else if (this.lastChildTop - childTop <= slideMinOffset) {
                    onScrollDirection(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 2);
                    return;
                }
            }
        }
        onScrollDirection(absListView, firstVisibleItem, visibleItemCount, totalItemCount, direction);
        // The reference advances only after a direction has been reported.
        recordScrollPosition(absListView, firstVisibleItem);
    }

    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // A new drag resets the reference point.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            recordScrollPosition(absListView, absListView.getFirstVisiblePosition());
        }
    }

    // Last argument: 0 toward the top of the list, 1 toward the bottom, 2 no clear movement
    public abstract void onScrollDirection(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int direction);
}
