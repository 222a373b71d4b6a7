/*
 * Opens the promotion banner's link when it is tapped, and does nothing for a null or empty link.
 * A link recognised as a deep link becomes an in-app intent for the fragment's account. Any other
 * link opens in WebActivity through a cookie intent. After the activity starts, a fixed analytics
 * click event is recorded.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evernote.client.tracker.AnalyticsTracker;

import deeplink.DeepLinkHelper;

class PromoLinkClickListener implements View.OnClickListener {
  final NewNoteFragment.PromotionBanner wrapper;

  PromoLinkClickListener(NewNoteFragment.PromotionBanner wrapper) {
    this.wrapper = wrapper;
  }

  @Override
  public void onClick(View view) {
    if (!TextUtils.isEmpty(wrapper.link)) {
      Intent intent = DeepLinkHelper.isKnownDeepLink(wrapper.link)
          ? DeepLinkHelper.getIntentForDeepLink(wrapper.fragment.getAccount(), this.wrapper.fragment.getContext(), wrapper.link)
          : WebActivity.createCookieIntent(wrapper.fragment.getContext(), Uri.parse(wrapper.link), true, true);
      wrapper.fragment.startActivity(intent);
      AnalyticsTracker.trackEvent("2020_double_11_promotion", "click_home_lottery_2", "", null);
    }
  }
}
