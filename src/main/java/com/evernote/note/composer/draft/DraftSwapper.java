package com.evernote.note.composer.draft;

import android.content.Context;
import android.net.Uri;

import com.evernote.client.AppAccountInfo;
import com.evernote.util.Global;

/**
 * Puts one file in place of an attachment of a saved note, for apps that edit a note's picture.
 */
public final class DraftSwapper {
    private DraftSwapper() {
    }

    /**
     * Replaces the resource at originalUri with the file at replacementUri and saves the note.
     *
     * @return the URI of the new resource, under the note's resources
     */
    public static String swapResource(String noteGuid, String notebookGuid, Uri originalUri, Uri replacementUri,
                                      boolean isLinked, Context context, AppAccountInfo accountInfo) throws Exception {
        DraftNoteEditor draft = new DraftNoteEditor(context, noteGuid, notebookGuid, isLinked, null,
                Global.accountManager().getAccount());
        String uri = draft.replaceResource(context, new DraftResource(originalUri, null, null),
                new DraftResource(replacementUri, null, null), accountInfo);
        draft.save();
        return uri;
    }
}
