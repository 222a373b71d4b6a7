package com.evernote.client;

import app.notestore.client.NoteStoreClient;

/**
 * A connection handle wrapping a note store client.
 */
public class UserStoreConnection extends ConnectionHandle<NoteStoreClient> {

  /**
   * Callers obtain the client from the handle and must call release() when done.
   */
  UserStoreConnection(NoteStoreClient client) {
    super(client);
  }
}
