/*
 * Shared-members row holder that adds nothing; adapter.super supplies the enclosing adapter its
 * inner superclass needs.
 */
package com.evernote.sharing.profile;

import android.view.View;

class SharedBusinessViewHolder extends ProfileSharingListFragment.ProfileSharedAdapter.MemberViewHolder {
    SharedBusinessViewHolder(ProfileSharingListFragment.ProfileSharedAdapter adapter, View itemView, int viewType) {
        adapter.super(itemView, viewType);
    }
}
