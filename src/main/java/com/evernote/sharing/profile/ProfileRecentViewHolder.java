/*
 * Recent-contact row holder that adds nothing; adapter.super supplies the enclosing adapter the
 * inner superclass needs.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ProfileRecentViewHolder extends ProfileStartSharingFragment.ProfileRecentAdapter.RecentContactViewHolder {

    ProfileRecentViewHolder(ProfileStartSharingFragment.ProfileRecentAdapter adapter, View itemView, int viewType) {
        adapter.super(itemView, viewType);
    }
}
