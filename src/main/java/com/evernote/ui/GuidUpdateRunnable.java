/*
 * Checks whether a guid shown in NoteListFragment has been replaced by a different guid and
 * reports the change to the fragment. The lookup runs while UpdateGuidManager holds a lock on the
 * old guid, and that lock is released on both the normal and the failing path.
 */
package com.evernote.ui;

import com.evernote.util.UpdateGuidManager;

class GuidUpdateRunnable implements Runnable {
    final NoteListFragment noteListFragment;
    final String guid;

    GuidUpdateRunnable(NoteListFragment noteListFragment, String guid) {
        this.noteListFragment = noteListFragment;
        this.guid = guid;
    }

    @Override
    public void run() {
        // The guid stays locked while its replacement is looked up. onGuidUpdated is called only
        // when a different, non-null guid comes back.
        try {
            NoteListFragment.LOG.logInfo("tttttttt asyncCheckUpdatedGuids(): locking guid " + this.guid, null);
            UpdateGuidManager.getInstance().lock(this.guid);
            NoteListFragment.LOG.logInfo("tttttttt asyncCheckUpdatedGuids(): LOCKED guid " + this.guid, null);

            String guid = UpdateGuidManager.getInstance().getUpdateGuid(this.noteListFragment.getAccount(), this.guid);
            if (guid != null && !guid.equals(this.guid)) {
                NoteListFragment.LOG.logInfo("tttttttt asyncCheckUpdatedGuids(): call onGuidUpdated", null);
                this.noteListFragment.onGuidUpdated(this.guid, guid);
            }
        } catch (Throwable th) {
            // On any failure the guid is unlocked before the throwable is rethrown, so a failed
            // lookup, or a failed lock, does not leave it locked. Errors from unlock itself are
            // ignored.
            try {
                UpdateGuidManager.getInstance().unlock(this.guid);
                NoteListFragment.LOG.logInfo("tttttttt asyncCheckUpdatedGuids(): UNLOCKED guid " + this.guid, null);
            } catch (Exception e) {
            }
            throw th;
        }

        // The normal path unlocks the same guid and again ignores unlock errors.
        try {
            UpdateGuidManager.getInstance().unlock(this.guid);
            NoteListFragment.LOG.logInfo("tttttttt asyncCheckUpdatedGuids(): UNLOCKED guid " + this.guid, null);
        } catch (Exception e2) {
        }
    }
}
