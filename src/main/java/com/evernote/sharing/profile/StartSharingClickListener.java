/*
 * Click handler that expands the fragment's list; it always passes true, so this listener never
 * collapses the list.
 */
package com.evernote.sharing.profile;

import android.view.View;

class StartSharingClickListener implements View.OnClickListener {

    final ProfileStartSharingFragment fragment;

    StartSharingClickListener(ProfileStartSharingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.setListExpanded(true);
    }

}
