package com.evernote.client;

import android.content.Intent;

import org.robolectric.Robolectric;

/** Runs an intent through EvernoteService on the calling thread, as its worker thread would. */
public final class EvernoteServiceRunner {
    private EvernoteServiceRunner() {
    }

    public static void handle(Intent intent) {
        Robolectric.setupService(EvernoteService.class).onHandleIntent(intent);
    }
}
