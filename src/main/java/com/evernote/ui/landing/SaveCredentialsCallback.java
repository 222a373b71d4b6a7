package com.evernote.ui.landing;

import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * The outcome of saving a sign-in in the device's password store: the sign-in goes on once it is
 * saved, refused, or failed; a save that needs the user's word asks for it first (request 3).
 */
class SaveCredentialsCallback implements ResultCallback<Status> {
    final LandingActivityV7 activity;

    SaveCredentialsCallback(LandingActivityV7 activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(@NonNull Status status) {
        if (!status.isSuccess() && status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, 3);
                return;
            } catch (IntentSender.SendIntentException e) {
                LandingActivityV7.sLogger.logError("SaveCredentialsCallback: resolution failed", e);
            }
        }
        activity.handleFinishLoginSuccess();
    }
}
