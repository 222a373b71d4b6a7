/*
 * Presents a sharing member as a Recipient. The name and privilege are read from the provider's
 * membership on every call, so they reflect its current values. The recipient identity id is
 * always zero.
 */
package com.evernote.sharing.profile;

import app.note.NotePrivilege;
import notestore.Recipient;

class SharedRecipient extends Recipient {
    final SharingItemProvider provider;

    SharedRecipient(SharingItemProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getDisplayName() {
        return this.provider.sharedItem.membership.getDisplayName();
    }

    @Override
    public NotePrivilege getPrivilege() {
        return NotePrivilege.findByValue(this.provider.sharedItem.membership.getPrivilege());
    }

    @Override
    public long getRecipientIdentityId() {
        return 0L;
    }
}
