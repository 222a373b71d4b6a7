/*
 * Finishes an attachment save for a NewNoteFragment.ResourceSavedCallback. If the fragment is
 * still attached, it removes the progress dialog, sets the resource URI from the account type,
 * note binding and resource GUID, and then opens the resource.
 */
package com.evernote.ui;

import android.net.Uri;

import com.evernote.publicinterface.ProviderUris;

class AttachmentUriRunnable implements Runnable {
    final NewNoteFragment.ResourceSavedCallback owner;

    AttachmentUriRunnable(NewNoteFragment.ResourceSavedCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // When the fragment is detached nothing runs, so the resource keeps its previous URI.
        if (owner.outer.isAttachedToActivity()) {
            owner.outer.removeProgressDialog();
            Uri uri = ProviderUris.ResourceUris.resourceUri(owner.outer.getAccount().getInfo().getAccountType(),
                    owner.outer.isBoundToNote(), owner.resource.mGuid);
            owner.resource.setUri(uri);
            owner.outer.openAttachment(owner.resource, owner.openAfterAdd);
        }
    }
}
