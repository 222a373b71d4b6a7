/*
 * Requests a voice code through the dialog fragment. The event is recorded only if the request
 * returns normally. The dialog is dismissed either way, because any exception is caught and
 * printed.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.AnalyticsTracker;

class NotGetOtpVoiceClickListener implements View.OnClickListener {
    NotGetOtpVoiceClickListener(final NotGetOTPFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        try {
            fragment.requestVoiceCode();
            AnalyticsTracker.trackEvent("account_signup", "click_sms_help_btn", "voice_code", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.dismiss();
    }

    final NotGetOTPFragment fragment;
}
