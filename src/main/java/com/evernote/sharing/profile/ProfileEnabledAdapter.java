/*
 * Sharing-options adapter that enables rows from the note's permissions, unless every row is
 * allowed.
 */
package com.evernote.sharing.profile;

import android.content.Context;

import com.evernote.sharing.SharingOptionsAdapter;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.NotePermissionHelper;

class ProfileEnabledAdapter extends SharingOptionsAdapter {

    final ProfileBaseFragment fragment;

    final boolean allEnabled;

    ProfileEnabledAdapter(ProfileBaseFragment fragment, Context context, boolean isShared2,
                                 boolean isShared, boolean allEnabled) {
        super(context, isShared2, isShared);
        this.fragment = fragment;
        this.allEnabled = allEnabled;
    }

    @Override
    public boolean isEnabled(int i) {
        NotePermissions noteInfo = null;
        // Permissions are fetched on every isEnabled call. Any exception disables the row even
        // when allEnabled is set, because the catch returns before that check.
        try {
            noteInfo = NotePermissionHelper.getNotePermissions(fragment.getAccount(), fragment.noteGuid);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (allEnabled) {
            return true;
        }

        // Otherwise rows 0 and 3 are always disabled. The other rows are enabled only when the
        // note is neither read-only nor restricted.
        return !noteInfo.readOnly && !noteInfo.restricted && i != 0 && i != 3;
    }
}
