/*
 * Supplies one sharing member to the presenter. createItem wraps the member in a SharedRecipient,
 * converts that into a message participant, and overwrites the participant's id with the member's
 * recipient user id. getViewType always returns 0.
 */
package com.evernote.sharing.profile;

import com.evernote.messaging.MessageParticipant;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.ui.helper.NoteListCache;

class SharingItemProvider implements NewSharingPresenter.ItemProvider {
    final ProfileSharingListFragment.SharingMemberItem sharedItem;


    SharingItemProvider(ProfileSharingListFragment fragment, ProfileSharingListFragment.SharingMemberItem sharedItem) {
        this.sharedItem = sharedItem;
    }

    @Override
    public Object createItem() {
        MessageParticipant result = NoteListCache.NotebookRecipient.fromRecipient(new SharedRecipient(this));
        result.id = this.sharedItem.getRecipientUserId();
        return result;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
