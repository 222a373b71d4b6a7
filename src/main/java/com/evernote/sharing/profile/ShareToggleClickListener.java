/*
 * Click handler that forwards a flag fixed at construction to the fragment's
 * updateActivityPrivilege, so every click from one instance sends the same value.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ShareToggleClickListener implements View.OnClickListener {
    final ProfileStartSharingFragment fragment;
    final boolean enabled;

    ShareToggleClickListener(ProfileStartSharingFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public void onClick(View v) {
        this.fragment.updateActivityPrivilege(this.enabled);
    }

}
