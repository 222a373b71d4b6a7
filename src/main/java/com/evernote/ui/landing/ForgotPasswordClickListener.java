/*
 * Handles the forgot-password click in SSOLoginFragment. It logs an analytics event, validates the
 * typed email or user name, and then either starts a password reset or shows a snackbar. The four
 * EmailValidator callbacks map one-to-one to reset, unknown error, offline and invalid-input
 * messages.
 */
package com.evernote.ui.landing;

import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.util.EmailValidator;
import com.evernote.util.SnackbarUtils;
import com.obnevio.lightnote.R;

class ForgotPasswordClickListener implements View.OnClickListener {
    final SSOLoginFragment fragment;

    ForgotPasswordClickListener(SSOLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The event is tracked before validation, so every click is counted even when validation
        // fails.
        AnalyticsTracker.trackEvent("account", "bind_accounts", "google_openid_forgot_password", null);
        EmailValidator.validateEmail(fragment.emailField.getText().toString(), new EmailValidator.ValidationCallback() {
            @Override
            public void onValidated(@Nullable String userName, @Nullable String email) {
                // Either argument may be null, and resetPassword receives both as given.
                fragment.resetPassword(userName, email);
            }

            @Override
            public void onMissingAccount() {
                SnackbarUtils.showSnackbar(fragment.container, R.string.unknown_error, 0);
            }

            @Override
            public void onOffline() {
                SnackbarUtils.showSnackbar(fragment.container, R.string.network_is_unreachable, 0);
            }

            @Override
            public void onEmpty() {
                // Joins the two strings with a space into one message, with no action label or
                // handler.
                SnackbarUtils.showSnackbarWithAction(
                        fragment.container,
                        fragment.activity.getString(R.string.invalid_username_or_email)
                                + " "
                                + fragment.activity.getString(R.string.please_try_again),
                        null, null, 0
                );
            }
        });
    }
}
