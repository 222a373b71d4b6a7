/*
 * Accesses a note store for one session. The constructor copies URLs, user, token and utility URL
 * from an EvernoteSession into the inherited sync-session fields. emailNote loads a locally stored
 * note and sends it by email through the session's sync connection. Reauthentication is reported
 * as never needed, refreshing it does nothing, and getLoggedInAccount defers to the session, so
 * the session must stay usable for this object's lifetime.
 */
package com.evernote.client;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import app.log.AppLogger;
import app.note.Note;
import app.notestore.client.NoteEmailParameters;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.thrift.TException;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;

import java.util.List;

/**
 * Interacts with a Note store on an Evernote
 * service.
 */
public class SessionNoteStore extends AbstractSyncSession {

    protected static final AppLogger LOGGER = new AppLogger(LinkedNotebookClient.class.getSimpleName(), null);
    protected Context mContext;
    protected EvernoteSession mEvernoteSession;

    public SessionNoteStore(Context context, String noteStoreUrl, EvernoteSession session) throws TException, VersionChecker.UnsupportedClientVersionException, ParameterException, NoteSpec, IdentifierException {
        // Uses the session's own authentication token.
        this(context, noteStoreUrl, session, session.getAuthenticationToken());
    }

    public SessionNoteStore(Context context, String noteStoreUrl, EvernoteSession session, String authToken) throws TException, VersionChecker.UnsupportedClientVersionException, ParameterException, NoteSpec, IdentifierException {
        super(session.getServiceUrl(), session.getUserStoreUrl());
        mEvernoteSession = session;
        mNoteStoreUrl = noteStoreUrl;
        mWebPrefixUrl = noteStoreUrl.substring(0, noteStoreUrl.indexOf("notestore"));
        mUser = mEvernoteSession.getUser();
        mAuthToken = authToken;
        mUtilityUrl = mEvernoteSession.mUtilityUrl;
        // Called only after mUtilityUrl has been copied from the session.
        updateUtilityUrl();
        mContext = context;
    }

    @Override
    public boolean needReauthentication() {
        return false;
    }

    @Override
    public void refreshAuthentication() throws ParameterException, NoteSpec, TException, IdentifierException {
        //not supported
    }

    @Override
    public void emailNote(String fromEmail, List<String> toEmails, List<String> ccEmails, String subject, String noteText) throws ParameterException, NoteSpec, IdentifierException, TException {
        // Will have to get the loaded copy of the linked note to send it in the email parameters
        Account account = getLoggedInAccount();
        Note linkedNote = null;
        // With no logged-in account, or if the query finds nothing or throws, linkedNote stays
        // null and the email is still sent with no note.
        if (account != null) {
            Cursor cursor = null;
            try {
                // The fromEmail argument is matched against the guid column; only the first
                // matching row is built into a Note.
                cursor = account.getNoteProvider().query(ProviderUris.Notes.notesUri,
                        null, "guid=?", new String[] { fromEmail }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    linkedNote = SyncService.buildNoteFromCursor(account,
                            cursor, true);
                } else {
                    LOGGER.logError("linked note not found: " + fromEmail, null);
                }
            } catch (Exception e) {
                LOGGER.logError("Unable to load linked note: " + fromEmail, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        NoteEmailParameters emailSpec = new NoteEmailParameters();
        emailSpec.setNote(linkedNote);
        emailSpec.setToAddresses(toEmails);
        emailSpec.setCcAddresses(ccEmails);
        emailSpec.setSubject(subject);
        emailSpec.setMessage(noteText);
        UserStoreConnection connection = null;
        try {
            // The call uses the session's token, not the authToken passed to the constructor; the
            // connection is released in finally even when emailNote throws.
            connection = mEvernoteSession.getSyncConnection();
            connection.getClient().emailNote(mEvernoteSession.getAuthenticationToken(), emailSpec);
        } finally {
            if (connection != null) {
                connection.release();
            }
        }
    }

    @Nullable
    @Override
    protected Account getLoggedInAccount() {
        return mEvernoteSession.getLoggedInAccount();
    }

}
