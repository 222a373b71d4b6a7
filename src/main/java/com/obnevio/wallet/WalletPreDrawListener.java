/*
 * Runs once, before the wallet list is first drawn. It unregisters itself, sets scrollOffset to
 * the list height minus 108dp in pixels, calls betterShowDialog with 828 and loads the orders.
 */
package com.obnevio.wallet;

import android.view.ViewTreeObserver;

import com.obnevio.lightnote.util.DisplayUtil;

class WalletPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    WalletPreDrawListener(WalletActivity activity) {
        this.activity = activity;
    }

    final WalletActivity activity;

    @Override
    public boolean onPreDraw() {
        activity.recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.scrollOffset = activity.recyclerView.getHeight() - DisplayUtil.dpToPx(activity, 108.0f);
        activity.betterShowDialog(828);
        activity.loadOrders();
        // Returning true lets this frame be drawn.
        return true;
    }
}
