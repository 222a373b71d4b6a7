/*
 * Meant to run off the main thread, because run blocks on a server refresh of the account. On
 * success it reads the new service level and posts a comparison with the purchased tier to the UI
 * thread, which tracks the confirmation only on a match and when shouldTrack is set.
 */
package com.evernote.ui.tiers;

import com.evernote.Evernote;
import com.evernote.client.EvernoteService;

import app.note.ServiceLevel;

/**
 * After a purchase the account can still report its old tier: asks the server for the account
 * again and tracks the confirmation once it reports the purchased tier.
 */
class RefreshTierRunnable implements Runnable {
    final TierSuccessConfirmationActivity activity;
    final ServiceLevel purchased;
    final ServiceLevel reported;
    final boolean shouldTrack;

    RefreshTierRunnable(TierSuccessConfirmationActivity activity, ServiceLevel purchased, ServiceLevel reported, boolean shouldTrack) {
        this.activity = activity;
        this.purchased = purchased;
        this.reported = reported;
        this.shouldTrack = shouldTrack;
    }

    @Override
    public void run() {
        try {
            EvernoteService.getSession2(Evernote.getAppContext(), activity.account.getInfo()).refreshUser();
        } catch (Exception e) {
            TierSuccessConfirmationActivity.logger.logError("RefreshTierRunnable - refreshing the account failed", e);
            // A failed refresh ends here, with neither tracking nor a mismatch log.
            return;
        }
        // Read on this thread and captured for the UI-thread lambda.
        final ServiceLevel now = activity.account.getInfo().getServiceLevel();
        activity.runOnUiThread(() -> {
            // A null level does not equal the purchased one, so it is logged as a mismatch.
            if (purchased.equals(now)) {
                if (shouldTrack) {
                    activity.trackConfirmation();
                }
            } else {
                TierSuccessConfirmationActivity.logger.logDebug("RefreshTierRunnable - account still reports " + now + " instead of " + purchased, null);
            }
        });
    }
}
