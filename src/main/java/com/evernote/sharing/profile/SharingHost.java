/*
 * Lets a host screen supply its activity and hide its progress indicator.
 */
package com.evernote.sharing.profile;

import android.app.Activity;

public interface SharingHost {
    Activity getActivity();

    void hideProgress();
}
