/*
 * Opens the getting-started guide in WebActivity when the link is clicked, after a network check
 * and an analytics event.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

/**
 * Handles click on "getting started" link.
 */
class PostItGettingStartedListener implements View.OnClickListener {

    final PostItSettingsActivity activity;

    PostItGettingStartedListener(final PostItSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // With no network the user gets a long toast, and nothing is logged, tracked or opened.
        if (NetworkUtils.isNetworkUnreachable(this.activity)) {
            ToastUtils.showToastText(this.activity.getResources()
                    .getString(R.string.network_is_unreachable), Toast.LENGTH_LONG);
            return;
        }
        PostItSettingsActivity.LOGGER.logInfo("postit: getting started", null);
        // The event is tracked only after the network check has passed.
        AnalyticsTracker.trackEvent(
                "account",
                "post_it_settings",
                "click_getting_started", 0L);
        final Intent intent = new Intent();
        intent.setClass(this.activity, WebActivity.class);
        // Accounts on a custom service get the guide path appended to their service URL; all other
        // accounts get a fixed help page.
        intent.setData(Uri.parse(
                this.activity.getAccount().getInfo().isCustomService()
                        ? this.activity.getAccount().getInfo().getServiceUrl()
                                + "/partner/postitbrand/guide/"
                        : "https://help.example/hc/articles/209129077?layout=tight"));
        this.activity.startActivity(intent);
    }
}
