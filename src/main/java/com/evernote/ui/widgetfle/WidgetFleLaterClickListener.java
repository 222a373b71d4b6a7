/*
 * Click handler for the page-four later button: it finishes the fragment's hosting activity, then
 * records a widget FLE analytics event.
 */
package com.evernote.ui.widgetfle;

import android.view.View;

import com.evernote.client.tracker.AnalyticsTracker;

class WidgetFleLaterClickListener implements View.OnClickListener {

    final WidgetFleFragment fragment;

    WidgetFleLaterClickListener(WidgetFleFragment widgetFleFragment) {
        fragment = widgetFleFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mActivity.finish();
        AnalyticsTracker.trackEvent("widget", "FLE", "widget_fle_later_button");
    }
}
