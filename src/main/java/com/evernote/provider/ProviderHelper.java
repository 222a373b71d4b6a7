package com.evernote.provider;

import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.FileUtils;

import java.io.File;

/** A note's changes told to the screens that show it, and the merge snapshot it leaves behind. */
public final class ProviderHelper {

    private ProviderHelper() {
    }

    /** Screens that show the note read it again. */
    public static void refreshNote(Account account, String guid, boolean linked) {
        Uri notes = linked ? ProviderUris.LinkedNotes.linkedNotesUri : ProviderUris.Notes.notesUri;
        Evernote.getAppContext().getContentResolver().notifyChange(Uri.withAppendedPath(notes, guid), null);
    }

    /** Drops the snapshot that the note's draft was merged against. */
    public static void resetNoteDraft(Account account, String guid, boolean linked) throws Exception {
        FileUtils.deleteRecursively(new File(account.getFileHelper().getNotePath(guid, linked, false), "draft"));
    }
}
