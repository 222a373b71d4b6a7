/*
 * Turns each cursor row into a DraftResource for one account and notebook kind. DraftResource
 * parses the row, and when the row gives no uri, one is built from the account's user id, the
 * linked-notebook flag, the resource's note guid and its resource key.
 */
package com.evernote.note.composer.richtext;

import android.database.Cursor;

import com.evernote.client.Account;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.ProviderUris;

import converter.CursorConverter;
import logging.Logger;

public final class DraftResourceCursorConverter implements CursorConverter {
    /**
     * Used both when parsing the row and when building a missing uri.
     */
    public final boolean forLinkedNotebook;
    public final Account accountSession;

    @Override
    public final Object convert(Cursor cursor) {
        boolean forLinkedNotebook = this.forLinkedNotebook;
        Account accountSession = this.accountSession;
        Logger log = RichTextComposerCe.LOG;
        DraftResource resource = new DraftResource(cursor, forLinkedNotebook);
        // Fill in the resource uri when the cursor row does not carry one
        if (resource.getUri() == null) {
            resource.setUri(ProviderUris.ResourceUris.noteResourceUri(accountSession.getUserId(), forLinkedNotebook, resource.mNoteGuid, resource.getResourceKey()));
        }
        return resource;
    }

    public DraftResourceCursorConverter(boolean forLinkedNotebook, Account accountSession) {
        this.forLinkedNotebook = forLinkedNotebook;
        this.accountSession = accountSession;
    }
}
