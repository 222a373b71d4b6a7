package com.evernote.ui.widgetfle;

import android.view.View;

import com.evernote.client.tracker.Tracker2;

/**
 * "Later" finishes the fragment's hosting activity, which leaves the whole first-launch flow and
 * not just this page.
 */
class WidgetFleLaterClickListener implements View.OnClickListener {

    final WidgetFleFragment fragment;

    WidgetFleLaterClickListener(WidgetFleFragment widgetFleFragment) {
        fragment = widgetFleFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mActivity.finish();
        Tracker2.trackEvent("widget", "FLE", "widget_fle_later_button");
    }
}
