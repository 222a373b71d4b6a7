package com.evernote.client;

/** Follows the notes that a sync session saves. */
public interface SyncListener {
}
