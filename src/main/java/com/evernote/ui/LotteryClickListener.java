/*
 * Opens the promotion banner's URL when tapped: through the deep-link helper if it is a known deep
 * link, otherwise in a web activity with cookies. The click is tracked after the activity starts.
 * An empty or null URL makes the tap do nothing, not even tracking.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evernote.client.tracker.AnalyticsTracker;
import deeplink.DeepLinkHelper;

class LotteryClickListener implements View.OnClickListener {
    final NoteListFragment.PromotionBanner holder;

    LotteryClickListener(NoteListFragment.PromotionBanner holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(holder.url)) {
            Intent intent;
            if (DeepLinkHelper.isKnownDeepLink(holder.url)) {
                intent = DeepLinkHelper.getIntentForDeepLink(holder.fragment.getAccount(), holder.fragment.getContext(), holder.url);
            } else {
                intent = WebActivity.createCookieIntent(holder.fragment.getContext(), Uri.parse(holder.url), true, true);
            }


            holder.fragment.startActivity(intent);
            AnalyticsTracker.trackEventWithData("2020_double_11_promotion", "click_home_lottery_1", "", null);
        }
    }
}
