/*
 * Switches from phone signup to email signup. It dismisses the dialog, backs out once from a
 * MobileCreateFragment host or twice from any other host, and then records the choice.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.AnalyticsTracker;

class NotGetOtpEmailClickListener implements View.OnClickListener {
    NotGetOtpEmailClickListener(final NotGetOTPFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.dismiss();
        fragment.activity.onBackPressed();
        // WechatCreateWithMobileFragment extends MobileCreateFragment, so that host also gets a
        // single back step.
        if (!(fragment.hostFragment instanceof MobileCreateFragment)) {
            fragment.activity.onBackPressed();
        }
        AnalyticsTracker.trackEvent("account_signup", "click_sms_help_btn", "signup_with_email", null);
    }

    final NotGetOTPFragment fragment;
}
