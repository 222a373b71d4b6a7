/*
 * Layout listener that infers whether the soft keyboard is showing from the root view's height,
 * and tracks one show event each time the keyboard appears.
 */
package com.evernote.ui.landing;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evernote.client.tracker.AnalyticsTracker;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    KeyboardVisibilityListener(final BobLandingFragment fragment, final View view) {
        this.view = view;
        this.keyboardHidden = true;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int heightDiff = view.getRootView().getHeight() - rect.bottom;

        // A gap over 15% of root height counts as shown: a 2000 px root with a visible bottom of
        // 1200 gives 800 > 300. A gap of exactly 15% leaves the flag as it is.
        if (heightDiff > view.getRootView().getHeight() * 0.15 && this.keyboardHidden) {
            AnalyticsTracker.trackEvent("account_login", "show_keyboard", "", null);
            keyboardHidden = false;
        } else if (heightDiff < view.getRootView().getHeight() * 0.15) {
            keyboardHidden = true;
        }
    }

    final View view;
    boolean keyboardHidden;
}
