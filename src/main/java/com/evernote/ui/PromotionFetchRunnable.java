/*
 * Fetches the marketing promotion list for a PromotionListActivity and reports through the
 * activity's handler with message codes. Code 2 means failure, 3 means the fetch callback saw a
 * non-empty list, and 1 means a list was present once the fetch call returned. The list lives in
 * the static PromotionListActivity.promotions field, which both the callback and this method read.
 * When a promotion is active, the user is non-premium and upsell-eligible, and the float
 * preference is on, a banner built from remote-config JSON may be put at the front of the list.
 */
package com.evernote.ui;

import android.os.Message;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.tracker.AnalyticsTracker;
import com.obnevio.lightnote.util.DisplayUtil;
import app.api.PromotionBanner;
import app.remoteconfig.ConfigManager;
import app.promotion.PromotionManager;

import org.json.JSONObject;

class PromotionFetchRunnable implements Runnable {
    final PromotionListActivity activity;

    PromotionFetchRunnable(PromotionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Account account = activity.getAccount();
            // Created once and shared by the no-account path and the fetch callback.
            final Message failMessage = Message.obtain(activity.handler, 2);

            if (account == null) {
                activity.handler.sendMessage(failMessage);
            } else {
                // The returned list is assigned to the same static field that onComplete reads, so
                // what the callback sees depends on whether it fires before or after this
                // assignment.
                PromotionListActivity.promotions = PromotionManager.refreshAndSaveMarketingPromotionList(account, new PromotionManager.Callback() {
                    @Override
                    public void onComplete() {
                        if (PromotionListActivity.promotions == null) {
                            BetterFragmentActivity.LOGGER.error("Promotions is empty or fetching error", null);
                            activity.handler.sendMessage(failMessage);
                        } else {
                            if (PromotionListActivity.promotions.size() == 0) {
                                activity.handler.sendMessage(failMessage);
                            } else {
                                Message message2 = Message.obtain(activity.handler, 3);
                                activity.handler.sendMessage(message2);
                            }
                        }
                    }
                });

                // All four conditions must hold; ENABLE_PROMOTION_FLOAT counts as true when it has
                // not been set.
                if (DisplayUtil.isPromotionActive() && !activity.getAccount().getInfo().isPremium() &&
                        activity.getAccount().getInfo().isUpsellEligible() && AppPreferences.getPreferences(Evernote.getAppContext()).getBoolean("ENABLE_PROMOTION_FLOAT", true)) { // 启用 ENABLE_PROMOTION_FLOAT 才会添加
                    PromotionBanner banner = new PromotionBanner();
                    String content = ConfigManager.getInstance().getValue("promotion_top_activity", "");
                    // A config value that is not valid JSON throws here, and the catch below sends
                    // message 2.
                    JSONObject json = new JSONObject(content);
                    // The banner is added only when "enable" is true. The opt getters return
                    // defaults for missing keys, and a missing "enable" reads as false.
                    if (json.optBoolean("enable")) {
                        banner.setBackGroundColor(json.optString("backGroundColor"));
                        banner.setDueDate(json.optLong("dueDate"));
                        banner.setPageBannerUrl(json.optString("pageBannerUrl"));
                        banner.setPageBannerX2Url(json.optString("pageBannerX2Url"));
                        banner.setUrl(json.optString("url"));
                        banner.setEventLabel(json.optString("event_label"));
                        // Index 0 puts the banner ahead of the fetched promotions.
                        PromotionListActivity.promotions.add(0, banner);
                    }
                    // Both events are tracked whenever the four conditions hold, whether or not a
                    // banner was added.
                    AnalyticsTracker.trackEvent("2020_double_11_promotion", "click_home_lottery_4", "", null);
                    AnalyticsTracker.trackEvent("2020_double_11_promotion", "show_home_lottery_6", "", null);
                }
            }

            // A null list sends 2 and any non-null list, even an empty one, sends 1, so the
            // handler can receive 1 as well as a message from the callback.
            if (PromotionListActivity.promotions == null) {
                BetterFragmentActivity.LOGGER.error("Promotions is empty or fetching error", null);
                activity.handler.sendMessage(Message.obtain(activity.handler, 2));
            } else {
                Message message1 = Message.obtain(activity.handler, 1);
                BetterFragmentActivity.LOGGER.error("PROMOTION Message send", null);
                activity.handler.sendMessage(message1);
            }
        } catch (Exception ex) {
            // Any exception, including a JSON error, ends with message 2.
            ex.printStackTrace();
            BetterFragmentActivity.LOGGER.error("Promotions fetch error", null);
            final Message message2 = Message.obtain(activity.handler, 2);
            activity.handler.sendMessage(message2);
        }
    }
}
