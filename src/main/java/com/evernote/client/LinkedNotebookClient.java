/*
 * A sync session for a notebook shared from another user. Construction points the base session at
 * the linked notebook's note store and web URLs, then authenticates at once. refreshAuthentication
 * trades the owning session's token for a shared-notebook token and stores the expiry, user, URLs
 * and token in the base class. emailNote loads the note locally and sends it through the owning
 * session's connection and token. getLinkInfo uses this client's own connection and shared token.
 */
package com.evernote.client;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.api.AuthenticationResult;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import app.log.AppLogger;
import app.note.UserResult;
import app.note.Note;
import app.notestore.client.NoteEmailParameters;
import app.notestore.client.NoteStoreClient;
import com.evernote.publicinterface.ProviderUris;

import java.io.IOException;

/**
 * This class can be used to access data in a linked notebook.
 */
public class LinkedNotebookClient extends AbstractSyncSession {

  protected static final AppLogger LOGGER =
      new AppLogger(LinkedNotebookClient.class.getSimpleName(), null);


  protected EvernoteSession mEvernoteSession;
  protected Context mContext;

  private UserResult mLinkedNotebook;

  /**
   * @param session the session whose account is used for provider queries and authentication.
   */
  public LinkedNotebookClient(Context context, UserResult linkedNotebook,
      EvernoteSession session) throws com.evernote.thrift.TException, VersionChecker.UnsupportedClientVersionException,
      ParameterException, NoteSpec, IdentifierException {
    // The base starts with the owning session's URLs; when a linked notebook is given, they are
    // replaced just below.
    super(session.getServiceUrl(), session.getUserStoreUrl());
    this.mLinkedNotebook = linkedNotebook;
    this.mEvernoteSession = session;

    if (linkedNotebook != null) {
      super.mNoteStoreUrl = linkedNotebook.getNoteStoreUrl();
      super.mWebPrefixUrl = linkedNotebook.getWebApiUrlPrefix();
      // Runs after both URLs are replaced, so it sees the linked notebook's values.
      updateUtilityUrl();
    }

    this.mContext = context;
    // Authentication happens during construction, so any authentication error is thrown by the
    // constructor itself.
    refreshAuthentication();

  }

  /**
   * Send an email representation of one of the notes in this linked notebook.
   *
   * @param noteGuid the guid of the note to be emailed
   * @param toAddresses recipients
   * @param ccAddresses carbon copy recipients
   * @param subject the subject line
   * @param message an optional email message
   */
  @Override
  public void emailNote(String noteGuid, java.util.List<String> toAddresses,
      java.util.List<String> ccAddresses, String subject, String message) throws ParameterException,
      NoteSpec, IdentifierException, com.evernote.thrift.TException {
    String _linkedNotebookGuid = this.mLinkedNotebook.getGuid();
    Account _acct = getLoggedInAccount();

    Note linkedNote = null;

    Cursor cursor = null;
    try {
      if (_acct != null) {
        cursor = _acct.getNoteProvider()
            .query(ProviderUris.LinkedNotes.linkedNotesUri, null,
                "guid=? AND linked_notebook_guid=?", new String[] {noteGuid, _linkedNotebookGuid}, null);
        // Only the first matching row is read. If no account is logged in or no row matches,
        // linkedNote stays null and the email request below is still built with it.
        if (cursor != null && cursor.moveToFirst()) {
          linkedNote = SyncService.readNote(_acct, cursor, true, false);
        } else {
          LOGGER.logError(
              "linked note not found: " + noteGuid + ", from linked notebook: "
                  + _linkedNotebookGuid, null);
        }
      }
    } catch (IOException e) {
      LOGGER.logError(
          "Unable to load linked note: " + noteGuid + ", from linked notebook: "
              + _linkedNotebookGuid, e);
      // The IOException is rethrown as a TException, so callers handle one exception type; the
      // finally block still closes the cursor.
      throw new com.evernote.thrift.TException(e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    NoteEmailParameters spec = new NoteEmailParameters();
    spec.setNote(linkedNote);
    spec.setToAddresses(toAddresses);
    spec.setCcAddresses(ccAddresses);
    spec.setSubject(subject);
    spec.setMessage(message);

    UserStoreConnection store = null;

    try {
      // The connection comes from the owning session, not from this shared-notebook session.
      store = this.mEvernoteSession.getSyncConnection();

      NoteStoreClient noteStoreClient = store.getClient();

      // This call sends the owning user's token, not the shared-notebook token held in this
      // object.
      noteStoreClient.emailNote(this.mEvernoteSession.getAuthenticationToken(), spec);
    } finally {
      if (store != null) {
        store.release();
      }
    }
  }

  @Override
  public NotebookRecord getLinkInfo(UserResult notebookRef) throws ParameterException,
      com.evernote.thrift.TException, NoteSpec, IdentifierException {
    String notebookGuid = null;
    UserStoreConnection conn = null;
    try {
      conn = getSyncConnection();
      NoteStoreClient noteStoreClient = conn.getClient();
      if (getLoggedInAccount() != null) {
        notebookGuid = getLoggedInAccount().getProviderHelper().getNotebookGuid(notebookRef.getGuid());
      }

      NotebookRecord nbrec = new NotebookRecord(notebookRef);
      // If the notebook is not known locally, the server returns the shared notebook that matches
      // this client's shared token, and its notebook guid is used instead.
      if (notebookGuid == null) {
        nbrec.sharedNotebook =
            noteStoreClient.getSharedNotebookByAuth(getAuthenticationToken());
        notebookGuid = nbrec.sharedNotebook.getNotebookGuid();
      }
      // Either guid path ends here, so the returned record always holds the server's notebook;
      // sharedNotebook is set only when the local lookup found nothing.
      nbrec.notebook =
          noteStoreClient.getNotebook(getAuthenticationToken(), notebookGuid);
      return nbrec;
    } finally {
      if (conn != null) {
        conn.release();
      }
    }
  }

  @Nullable
  @Override
  protected Account getLoggedInAccount() {
    return mEvernoteSession.getLoggedInAccount();
  }

  @Override
  public boolean needReauthentication() {
    // Reauthentication is needed when either the owning session or this shared session asks for
    // it.
    return this.mEvernoteSession.needReauthentication() || super.needReauthentication();
  }

  @Override
  public void refreshAuthentication() throws ParameterException, NoteSpec, com.evernote.thrift.TException,
      IdentifierException {
    // The lock keeps a concurrent refresh from mixing its token and URLs with this one's.
    synchronized (mUserStoreLock) {
      // Only a linked notebook with a shared-notebook global id authenticates here. One with an
      // empty URI throws; one with a non-empty URI returns with nothing changed.
      if (this.mLinkedNotebook.isSetSharedNotebookGlobalId()) {

        ConnectionHandle conn = null;
        AuthenticationResult authResult;
        try {
          conn = getSyncConnection();
          NoteStoreClient noteStoreClient = (NoteStoreClient) conn.getClient();

          authResult =
              noteStoreClient.authenticateToSharedNotebook(this.mLinkedNotebook
                      .getSharedNotebookGlobalId(),
                  this.mEvernoteSession.getAuthenticationToken());

          // The lifetime is taken as the difference of two server times, so device clock skew does
          // not matter. For example, an expiration of 1,000,000 and a current time of 400,000 give
          // 600,000.
          setAuthExpired(authResult.getExpiration() - authResult.getCurrentTime());
          mUser = authResult.getUser();
          mNoteStoreUrl = authResult.getNoteStoreUrl();
          mWebPrefixUrl = authResult.getWebApiUrlPrefix();
          mAuthToken = authResult.getAuthenticationToken();
          storeUrls(authResult.getUrls());
          updateUtilityUrl();
          userInfoUpdated();
        } finally {
          if (conn != null) {
            conn.release();
          }
        }
      } else if (TextUtils.isEmpty(this.mLinkedNotebook.getUri())) {

        LOGGER.logDebug("share key is null, throwing an exception", null);

        throw new ParameterException();
      }
    }
  }
}
