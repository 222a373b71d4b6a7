package com.evernote.ui.notebook;

import app.log.AppLogger;
import app.note.ContactType;
import app.note.NoteList;
import app.note.UserIdentity;
import app.notestore.client.ShareRelationships;
import notestore.Invitation;
import notestore.PermissionResult;
import notestore.PermissionUpdate;
import types.SharedNotebook;
import app.notestore.client.SyncChunk;
import app.notestore.client.SyncChunkFilter;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.evernote.client.Account;
import com.evernote.client.AbstractSyncSession;
import com.evernote.client.ConnectionHandle;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NotebookRecord;
import com.evernote.client.UserStoreConnection;
import com.evernote.messaging.RecipientUtils;
import com.evernote.provider.ProviderQuery;

/**
 * Connection to the note store that holds a notebook, which may be a
 * linked notebook of another account.
 */
public class SharedNotebookSession extends Object {

    /** The longest description a published notebook may have. */
    public static final int MAX_DESCRIPTION_LENGTH = 200;

    public final static int NO_FLAGS = 0;

    static {
        String simpleName = SharedNotebookSession.class.getSimpleName();
        new AppLogger(simpleName, null);
    }

    /**
     * Guid of the linked notebook, set only when the session is linked.
     */
    private String sharedNotebookGuid = null;

    /**
     * Guid of the notebook in the note store this session talks to.
     */
    private String notebookGuid = null;

    /**
     * Whether the notebook is a linked notebook.
     */
    private boolean isLinked = false;

    /**
     * The user account the session belongs to
     */
    private final Account account;

    private AbstractSyncSession session = null;

    private UserStoreConnection syncConnection = null;

    private Context context;

    /**
     * Constructs a SharedNotebookSession based on a notebook guid.
     *
     * @throws Exception In case a session could not be created
     */
    public SharedNotebookSession(Context context, Account account, String sharedNotebookGuid, boolean isLinked) throws Exception {
        this(context, account, sharedNotebookGuid, isLinked, null);
    }

    /**
     * For a linked notebook, the guid passed in is stored as `sharedNotebookGuid`. `notebookGuid`
     * is then replaced by the record's `userName`, and all note-store calls use that value.
     */
    public SharedNotebookSession(Context context, Account account, String sharedNotebookGuid, boolean isLinked, NotebookRecord notebook) throws Exception {

        this.notebookGuid = sharedNotebookGuid;
        this.account = account;
        this.isLinked = isLinked;
        this.context = context;

        EvernoteSession accountSession = EvernoteService.getSession2(context, account.getInfo());
        session = accountSession;

        if (this.isLinked) {

            this.sharedNotebookGuid = notebookGuid;
            // A record passed in is first re-linked through the account session. A record looked
            // up locally is used as stored.
            if (notebook == null) {
                notebook = account.getProviderHelper().getNotebookRecord(notebookGuid);
            } else {
                notebook.linkedNotebook = accountSession.linkSharedNotebook(notebook.linkedNotebook);
            }
            // Linked sessions swap the account session for the linked notebook's session, so the
            // token and connection below come from it.
            session = ((EvernoteSession) session).getLinkedNotebookSession(this.context, notebook.linkedNotebook);

            this.notebookGuid = notebook.userName;
        }
        // Every note-store call goes through this connection, so it targets whichever store was
        // chosen above.
        syncConnection = session.getSyncConnection();
    }

    /**
     * Read from the local provider, not from the note store.
     */
    public int getShareCount() {
        return account.getProviderHelper().getShareCount(notebookGuid);
    }

    /**
     * Fetches the notebook from the note store.
     */
    public NoteList getSharedNotebook() throws Exception {
        return syncConnection.getClient().getNotebook(session.getAuthenticationToken(), notebookGuid);
    }

    /**
     * Fetches the share relationships of the notebook from the note store.
     */
    public ShareRelationships getNotebookShare() throws Exception {
        return syncConnection.getClient().getNotebookShares(session.getAuthenticationToken(), notebookGuid);
    }

    /**
     * Retrieves the name of a recipient, or null if the identity type is not handled.
     */
    public String getRecipientName(Invitation recipient) {

        UserIdentity identity = recipient.getRecipientUserIdentity();

        RecipientUtils.Contact contact;

        // EVERNOTE_USERID and IDENTITYID both use the numeric identifier as a string. IDENTITYID
        // is resolved through the local identities table.
        switch (identity.getType()) {

            case EVERNOTE_USERID:

                contact = new RecipientUtils.Contact(String.valueOf(identity.getLongIdentifier()), ContactType.EVERNOTE);
                break;

            case EMAIL:

                contact = new RecipientUtils.Contact(identity.getStringIdentifier(), ContactType.EMAIL);
                break;

            case IDENTITYID:

                contact = (RecipientUtils.Contact)
                        ProviderQuery.from("identities")
                                .columns("contact_id", "contact_type")
                                .where("identity_id", String.valueOf(identity.getLongIdentifier()))
                                .query(account).map(new RecipientCursorConverter(this)).first();
                break;

            default:
                contact = null;
                break;
        }

        // Identity types not handled above return null without a name lookup.
        if (contact == null) {
            return null;
        }

        return account.getMessaging().getContactName(contact);
    }

    /**
     * Retrieves the name of the recipient user of a share.
     */
    public String getUserName(SharedNotebook user) {

        return account.getMessaging().getUserName(user.getRecipientUserId());
    }

    @WorkerThread
    public void cancel() {

        // Only closes the connection. The session and guid fields are left unchanged.
        ConnectionHandle connection = syncConnection;
        if (connection != null) {
            connection.release();
        }
    }

    public SyncChunk getSyncChunk(SyncChunkFilter filter) throws Exception {
        return syncConnection.getClient().getFilteredSyncChunk(session.getAuthenticationToken(), 0, Integer.MAX_VALUE, filter);
    }

    public boolean isSynced() {

        // For a linked session this checks the `userName` value that replaced the original guid.
        return account.getProviderHelper().isNotebookSynced(notebookGuid);
    }

    public boolean isLinked() {

        return isLinked;
    }

    /**
     * Check if a linked notebook has been synced.
     */
    public boolean isLinkedNotebookSynced() {

        // `sharedNotebookGuid` is set only for linked sessions, so this is meaningful only then.
        return account.getProviderHelper().isLinkedNotebookSynced(sharedNotebookGuid);
    }

    /**
     * Sends the share request for this notebook
     *
     * @param spec Specification to use for sharing
     */
    public PermissionResult shareNotebook(PermissionUpdate spec) throws Exception {

        // Overwrites any notebook guid the caller set on the request with this session's guid.
        spec.setNotebookGuid(notebookGuid);
        return syncConnection.getClient().manageNotebookShares(session.getAuthenticationToken(), spec);
    }

    /**
     * Updates the restrictions of the notebook
     */
    public void updateNotebookRestrictions(boolean allUpdatable) throws Exception {
        syncConnection.getClient().updateNotebookRestrictions(session.getAuthenticationToken(), notebookGuid, allUpdatable);
    }

    public int updateNotebook(NoteList noteList) throws Exception {

        return syncConnection.getClient().updateNotebook(session.getAuthenticationToken(), noteList);
    }
}
