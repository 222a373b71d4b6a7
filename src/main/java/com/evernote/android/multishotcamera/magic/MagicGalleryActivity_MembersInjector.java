/*
 * Assigns a MagicGalleryActivity's release channel and file-sharing helper straight into its
 * fields; each static method sets one field and checks nothing, so a null argument is stored as
 * null.
 */
package com.evernote.android.multishotcamera.magic;

import app.provider.ReleaseChannel;
import app.sharing.SharingIntentHelper;

/**
 * Sets the gallery's injected fields, in the form that Dagger generates.
 */
public final class MagicGalleryActivity_MembersInjector {

    private MagicGalleryActivity_MembersInjector() {
    }

    public static void injectMReleaseType(MagicGalleryActivity instance, ReleaseChannel releaseType) {
        instance.mReleaseType = releaseType;
    }

    public static void injectMFileSharing(MagicGalleryActivity instance, SharingIntentHelper fileSharing) {
        instance.mFileSharing = fileSharing;
    }
}
