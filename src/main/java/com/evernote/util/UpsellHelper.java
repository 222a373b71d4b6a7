package com.evernote.util;

import com.evernote.client.Account;

/** Upsell steps kept per account. */
public final class UpsellHelper {

    private UpsellHelper() {
    }

    /** The follow-up to the desktop-app education card. */
    public static final class DesktopEducation {

        private DesktopEducation() {
        }

        /**
         * Older versions sent the follow-up from an alarm. This version shows the desktop upsell
         * from its own screens and has no follow-up to schedule, so an old alarm is dropped.
         */
        public static void scheduleFollowup(Account account) {
        }
    }
}
