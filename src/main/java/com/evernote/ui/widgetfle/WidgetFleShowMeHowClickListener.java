package com.evernote.ui.widgetfle;

import android.content.Intent;
import android.view.View;

import com.evernote.client.tracker.AnalyticsTracker;

/** "Show me how" opens the steps for adding a widget to the home screen. */
class WidgetFleShowMeHowClickListener implements View.OnClickListener {

    final WidgetFleFragment fragment;

    WidgetFleShowMeHowClickListener(WidgetFleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.requireContext(), WidgetFleShowMeHowActivity.class));
        AnalyticsTracker.trackEvent("widget", "FLE", "widget_fle_show_me_how_button");
    }
}
