/*
 * Handles acceptance of the custom-template upsell. It opens the tier carousel for the current
 * account at PRO level with a paywall code taken from config, and it logs an accept event in every
 * case.
 */
package com.evernote.ui.note;

import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.Account;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.util.Global;
import paywall.PaywallConfig;
import app.note.ServiceLevel;

class CustomTemplateUpsellAction implements Runnable {

    final CeNoteFragment fragment;

    CustomTemplateUpsellAction(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Account account = Global.accountManager().getAccount();
        ServiceLevel serviceLevel = ServiceLevel.PRO;
        // Without an activity no screen opens, but the analytics event below still fires.
        if (fragment.mActivity != null) {
            String str = PaywallConfig.getCode("paywall_discount_templates");
            // A null or empty config code falls back to save_as_custom_template.
            if (TextUtils.isEmpty(str)) {
                str = "save_as_custom_template";
            }
            Intent intent = TierCarouselActivity.createIntent(account, fragment.mActivity, true, serviceLevel, str);
            fragment.mActivity.startActivity(intent);
        }
        AnalyticsTracker.trackEvent("templates", "click_accept_upsell", "create_custom_template", null);
    }
}
