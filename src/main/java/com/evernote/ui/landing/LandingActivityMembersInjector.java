/*
 * Static setters that place a PluralFormatter and a ReleaseChannel into LandingActivity's mPlurr
 * and mReleaseType fields, which stay unset until these are called.
 */
package com.evernote.ui.landing;

import com.evernote.android.plurals.PluralFormatter;

import app.provider.ReleaseChannel;

public final class LandingActivityMembersInjector {
    public static void injectMPlurr(LandingActivity landingActivity, PluralFormatter pluralFormatter) {
        landingActivity.mPlurr = pluralFormatter;
    }

    public static void injectMReleaseType(LandingActivity landingActivity, ReleaseChannel releaseChannel) {
        landingActivity.mReleaseType = releaseChannel;
    }
}
