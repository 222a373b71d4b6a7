/*
 * Pads the view equally on the left and right so its content is no wider than MAX_WIDTH_PX.
 * onGlobalLayout does the work and skips widths it has already padded for. onConfigurationChanged
 * forgets that width so the next layout pads again.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.view.View;

import com.evernote.ui.helper.NetworkUtils;

/** Keeps a list at a readable width on wide screens: the room beyond it becomes even side padding. */
public class ListLayoutHelper {

    static final int MAX_WIDTH_PX = NetworkUtils.dpToPx(600f);

    private final Activity activity;
    private final View view;
    private int laidOutWidth = -1;

    public ListLayoutHelper(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public void onGlobalLayout() {
        int width = view.getWidth();
        // A width of 0 means the view is not laid out yet; it is not remembered, so a later call
        // still pads.
        if (width == laidOutWidth || width == 0) {
            return;
        }
        laidOutWidth = width;
        // Example: a 1600px view with a 1200px limit gets 200px on each side; a view narrower than
        // the limit gets 0.
        int side = Math.max(0, (width - MAX_WIDTH_PX) / 2);
        view.setPadding(side, view.getPaddingTop(), side, view.getPaddingBottom());
    }

    public void onConfigurationChanged() {
        laidOutWidth = -1;
        view.requestLayout();
    }

    public void onResume() {
        if (!activity.isFinishing()) {
            onGlobalLayout();
        }
    }
}
