package com.evernote.note.composer;

import android.content.Intent;

import app.log.AppLogger;

/**
 * The note composer's part in the main screens' activity results: they hand it every result. No
 * composer flow of this app waits on a result that reaches a main screen, so it only logs them.
 */
public final class NoteComposerUtils {
    private static final AppLogger LOG = AppLogger.forClass(NoteComposerUtils.class);

    private NoteComposerUtils() {
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.logDebug("activity result " + requestCode + " (" + resultCode + ") for the composer: none waits", null);
    }
}
