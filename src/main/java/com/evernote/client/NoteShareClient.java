/*
 * Resolves, refreshes and manages notes shared one at a time with an account. forAccount picks the
 * implementation: an inactive account gets one shared no-op instance whose every method logs a
 * warning and returns null, false, an empty list or nothing, while an active account gets a
 * ServerShareClient. That client answers lookups from per-instance maps backed by queries on the
 * account's local SQLite database, and reaches the server through sync sessions, releasing each
 * connection it opens in a finally block. A refresh runs from refreshShareByGuid to
 * getSingleNoteShare, then refreshShare, then fetchSingleNote, which writes a changed note back to
 * local storage.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.provider.ProviderQuery;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.ui.helper.NotePermissionHelper;
import com.obnevio.lightnote.util.DisplayUtil;

import converter.CursorConverter;
import drafts.DraftManager;
import errors.ErrorCode;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import space.link.LinkUtils;
import app.log.AppLogger;
import app.note.Contact;
import app.note.Note;
import app.note.NotePrivilege;
import app.note.NoteRestrictions;
import app.note.NoteShare;
import app.note.SharingRestrictions;
import note.data.NoteDataKind;
import app.notestore.client.NoteMetadataResult;
import app.notestore.client.NoteRequest;
import app.notestore.client.NoteStoreClient;
import app.notestore.client.ShareNoteRequest;
import app.notestore.client.SharedNoteInfo;
import notestore.NoteStoreClientFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class NoteShareClient {
    /**
     * Assigned in the static block ahead of NO_OP and shared by both implementations.
     */
    protected static final AppLogger log;
    /**
     * One stateless instance handed out for every inactive account; it never touches the network
     * or the database.
     */
    private static final NoteShareClient NO_OP;

    /**
     * Active accounts get a fresh ServerShareClient on each call, so its caches last only as long
     * as the caller keeps that instance; callers wanting cache hits across lookups must reuse the
     * returned client.
     */
    public static NoteShareClient forAccount(@NonNull final Account account) {
        return account.isActive() ? new ServerShareClient(account) : NoteShareClient.NO_OP;
    }

    public abstract String getNoteUrl(final String p0) throws Exception;

    public abstract String getShardId(final String p0) throws Exception;

    /**
     * Both implementations return null when the guid has no single-note share record.
     */
    public abstract LinkUtils.SingleNoteShare getSingleNoteShare(final String p0) throws Exception;

    public abstract String getNoteStoreUrl(final String p0) throws Exception;

    /** The note store of the co-space (shared workspace) whose notebook holds the note. */
    public abstract String getCoSpaceNoteStoreUrl(final String noteGuid) throws Exception;

    /** The note store of the co-space with this workspace guid. */
    public abstract String getCoSpaceNoteStoreUrlBySpaceId(final String workspaceGuid) throws Exception;

    public abstract PublicNoteUrl getPublicNoteUrl(final String p0) throws Exception;

    public abstract String getPublicUrlString(final String p0) throws Exception;

    public abstract SharedNoteInfo getSharedNote(final String p0) throws Exception;

    /**
     * Classifies a failure thrown by one of the server calls; refreshShare uses the answer to set
     * the flag for its fallback fetch.
     */
    public abstract boolean isPermissionError(final Exception p0);

    /**
     * Never null; an empty list means nothing new was shared.
     */
    @NonNull
    public abstract List<NoteShare> listShares(final String p0, final Set<Contact> p1, final NotePrivilege p2) throws Exception;

    /**
     * In ServerShareClient a positive p3 shares into that thread, while zero or a negative value
     * shares with the contacts in p1.
     */
    @NonNull
    public abstract List<NoteShare> listSharesInThread(final String p0, final Set<Contact> p1, final NotePrivilege p2, final long p3) throws Exception;

    public abstract void stopSharing(final String p0) throws Exception;

    public abstract void refreshShare(final LinkUtils.SingleNoteShare p0, final boolean p1) throws Exception;

    /**
     * ServerShareClient returns true whenever the fetch succeeds, whether or not the local copy
     * changed, and throws on failure; the no-op instance returns false.
     */
    public abstract boolean fetchSingleNote(final String p0, final AbstractSyncSession p1, final boolean p2, final boolean p3, final boolean p4) throws Exception;

    public abstract boolean cachePublicNote(final Uri p0) throws Exception;

    public abstract boolean refreshShareByGuid(final String p0, final boolean p1) throws Exception;

    public abstract NoteMetadataResult getNoteMetadata(final NoteRequest p0) throws Exception;

    static {
        log = new AppLogger(NoteShareClient.class.getSimpleName(), null);
        // Each override logs the same warning and returns the neutral value for its type: null for
        // objects, false for booleans, an empty list where the signature is @NonNull, and nothing
        // for void methods.
        NO_OP = new NoteShareClient() {
            @Override
            public String getNoteUrl(final String noteGuid) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                return null;
            }

            @Override
            public String getShardId(final String noteGuid) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                return null;
            }

            @Override
            public LinkUtils.SingleNoteShare getSingleNoteShare(final String guid) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                return null;
            }

            @Override
            public String getNoteStoreUrl(final String noteGuid) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                return null;
            }

            @Override
            public String getCoSpaceNoteStoreUrl(final String noteGuid) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                return null;
            }

            @Override
            public String getCoSpaceNoteStoreUrlBySpaceId(final String workspaceGuid) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                return null;
            }

            @Override
            public PublicNoteUrl getPublicNoteUrl(final String guid) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                return null;
            }

            @Override
            public String getPublicUrlString(final String guid) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                return null;
            }

            @Override
            public SharedNoteInfo getSharedNote(final String guid) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                return null;
            }

            @Override
            public boolean isPermissionError(final Exception ex) {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                // false makes callers treat any exception as a non-permission failure.
                return false;
            }

            @NonNull
            @Override
            public List<NoteShare> listShares(final String guid, final Set<Contact> contacts, final NotePrivilege privilege) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                // Collections.emptyList keeps the @NonNull contract and is immutable, so callers
                // must not add to it.
                return Collections.emptyList();
            }

            @NonNull
            @Override
            public List<NoteShare> listSharesInThread(final String guid, final Set<Contact> contacts, final NotePrivilege privilege, final long threadId) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                return Collections.emptyList();
            }

            @Override
            public void stopSharing(final String noteGuid) throws Exception {
                // Nothing is revoked and no UI state is changed.
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
            }

            @Override
            public void refreshShare(final LinkUtils.SingleNoteShare webShare, final boolean refreshFirstIfProtected) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
            }

            @Override
            public boolean fetchSingleNote(final String noteGuid, final AbstractSyncSession noteSession, final boolean checkUsn, final boolean purgeEnml, final boolean isProtectedNote) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                return false;
            }

            @Override
            public boolean cachePublicNote(final Uri publicNoteUri) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                return false;
            }

            @Override
            public boolean refreshShareByGuid(final String guid, final boolean refreshFirstIfProtected) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                return false;
            }

            @Override
            public NoteMetadataResult getNoteMetadata(final NoteRequest noteRequest) throws Exception {
                NoteShareClient.log.logWarn("Called on no-op single note share client", null);
                return null;
            }
        };
    }

    /**
     * Implementation for active accounts: local lookups read the account database, and server
     * calls go through a sync session resolved for the note.
     */
    private static final class ServerShareClient extends NoteShareClient {
        private final Account account;
        /**
         * urlCache is keyed by note guid and is read and filled by getNoteStoreUrl;
         * publicUrlCache is keyed by note guid and is read and filled by getPublicUrlString and
         * cachePublicNote. All caches belong to this instance, and forAccount builds a new
         * instance on each call.
         */
        private final Map<String, String> urlCache;
        private final Map<String, String> publicUrlCache;
        /**
         * Keyed by note guid and filled by getSingleNoteShare only when a share is found, so a
         * miss is queried again on every call.
         */
        private final Map<String, LinkUtils.SingleNoteShare> shareCache;

        public ServerShareClient(@NonNull final Account account) {
            this.account = account;
            this.urlCache = new HashMap<String, String>();
            this.publicUrlCache = new HashMap<String, String>();
            this.shareCache = new HashMap<String, LinkUtils.SingleNoteShare>();
        }

        /**
         * Checks reachability first so no session is built while offline; the
         * NetworkUnreachableException reaches the caller of refreshShare or cachePublicNote.
         */
        private EvernoteSession getSessionManager() throws Exception {
            if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                throw new NetworkUtils.NetworkUnreachableException("network not reachable");
            }
            return EvernoteService.getSession2(Evernote.getAppContext(), this.account.getInfo());
        }

        /**
         * The session type comes from the note's permissions; every caller treats a null session
         * as no access and returns without contacting the server.
         */
        private AbstractSyncSession getSession(final String noteGuid) throws Exception {
            return NotePermissionHelper.getSessionForType(NotePermissionHelper.getNotePermissions(this.account, noteGuid).sessionType, noteGuid, this.account);
        }

        @Override
        public LinkUtils.SingleNoteShare getSingleNoteShare(final String guid) throws Exception {
            // Guids the UI helper does not mark as single-note shares return null before the cache
            // or database is consulted.
            if (!this.account.getUiHelper().isSingleNoteShare(guid)) {
                return null;
            }
            // A plain containsKey is enough because only non-null shares are ever stored.
            if (this.shareCache.containsKey(guid)) {
                return this.shareCache.get(guid);
            }
            final SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();
            Cursor c = null;
            try {
                // First source: the message attachment row supplies shard id, note store URL and
                // owning user id in that column order.
                c = db.query("message_attachments", new String[]{"shard_id", "note_store_url", "user_id"}, "guid=?", new String[]{guid}, null, null, null);
                if (c != null && c.moveToFirst()) {
                    final LinkUtils.SingleNoteShare share = new LinkUtils.SingleNoteShare(guid, c.getString(0), c.getString(1), c.getInt(2));
                    this.shareCache.put(guid, share);
                    return share;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Fall back to a restricted note from an unjoined notebook; its note store URL is built from the shard id
            try {
                // Only notes whose note_restrictions value differs from 0 qualify for this
                // fallback.
                c = db.query("notes", new String[]{"unjoined_nb_shard"}, "guid=? AND note_restrictions <> ?", new String[]{guid, Integer.toString(0)}, null, null, null);
                if (c != null && c.moveToFirst()) {
                    // A null shard is not cached, so once fetchSingleNote has written the shard,
                    // the next lookup finds it.
                    if (c.getString(0) == null) {
                        return null;
                    }
                    final Uri selfUrl = Uri.parse(this.account.getInfo().getServiceUrl());
                    // A shard id of "s5" gives the account's service URL with
                    // "/shard/s5/notestore" appended.
                    final String noteStore = selfUrl.buildUpon().appendPath("shard").appendPath(c.getString(0)).appendPath("notestore").build().toString();
                    // The share is attributed to the account's own user id, since this table holds
                    // no owner.
                    final LinkUtils.SingleNoteShare share = new LinkUtils.SingleNoteShare(guid, c.getString(0), noteStore, this.account.getUserId());
                    this.shareCache.put(guid, share);
                    return share;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return null;
        }

        @Override
        public String getNoteStoreUrl(final String guid) throws Exception {
            // containsKey rather than a null check lets a cached null URL, from a row whose column
            // is null, be served without another query.
            if (this.urlCache.containsKey(guid)) {
                return this.urlCache.get(guid);
            }
            final SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();
            Cursor c = null;
            try {
                c = db.query("message_attachments", new String[]{"note_store_url"}, "guid=?", new String[]{guid}, null, null, null);
                if (c != null && c.moveToFirst()) {
                    final String url = c.getString(0);
                    this.urlCache.put(guid, url);
                    return url;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // No row means nothing is cached, so the next call queries again.
            return null;
        }

        @Override
        public String getCoSpaceNoteStoreUrl(final String noteGuid) throws Exception {
            // Joins note to linked notebook to remote notebook and requires a workspace mapping,
            // so a note outside any co-space yields null.
            return coSpaceNoteStoreUrl("SELECT r.notestore_url FROM linked_notes n JOIN remote_notebooks r ON r.guid=n.linked_notebook_guid"
                    + " JOIN workspaces_to_notebook w ON w.notebook_guid=r.notebook_guid WHERE n.guid=?", noteGuid);
        }

        @Override
        public String getCoSpaceNoteStoreUrlBySpaceId(final String workspaceGuid) throws Exception {
            return coSpaceNoteStoreUrl("SELECT r.notestore_url FROM workspaces_to_notebook w JOIN remote_notebooks r"
                    + " ON r.notebook_guid=w.notebook_guid WHERE w.workspace_guid=?", workspaceGuid);
        }

        /**
         * Appends LIMIT 1, so callers pass a query without its own LIMIT; try-with-resources
         * closes the cursor even when reading throws.
         */
        private String coSpaceNoteStoreUrl(final String sql, final String guid) throws Exception {
            try (Cursor c = this.account.getDatabaseHelper().getWritableDatabase().rawQuery(sql + " LIMIT 1", new String[]{guid})) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }

        @Override
        public PublicNoteUrl getPublicNoteUrl(final String guid) throws Exception {
            final String urlString = this.getPublicUrlString(guid);
            // A null or empty string gives null instead of passing an unusable value to
            // PublicNoteUrl.fromUri.
            return TextUtils.isEmpty(urlString) ? null : PublicNoteUrl.fromUri(Uri.parse(urlString));
        }

        @Override
        public String getPublicUrlString(final String guid) throws Exception {
            if (this.publicUrlCache.containsKey(guid)) {
                return this.publicUrlCache.get(guid);
            }
            final SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();
            Cursor c = null;
            String url = null;
            try {
                // Reads the PUBLIC_SHARED_NOTE entry, the same key cachePublicNote inserts.
                c = db.query("note_attribs_map_data", new String[]{"value"}, "guid=? AND key=?", new String[]{guid, "PUBLIC_SHARED_NOTE"}, null, null, null);
                if (c != null && c.moveToFirst()) {
                    url = c.getString(0);
                    // Cached only when a row exists; a null value from that row is cached too.
                    this.publicUrlCache.put(guid, url);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Null when no row matched.
            return url;
        }

        @Override
        public SharedNoteInfo getSharedNote(final String guid) throws Exception {
            // No session means no permission path to this note, so null is returned without
            // contacting the server.
            final AbstractSyncSession session = this.getSession(guid);
            if (session == null) {
                return null;
            }
            ConnectionHandle conn = null;
            try {
                conn = session.getSyncConnection();
                return ((NoteStoreClient) conn.getClient())
						.getNoteShares(session
								.getAuthenticationToken(), guid);
            } finally {
                if (conn != null) {
                    conn.release();
                }
            }
        }

        @Override
        public boolean isPermissionError(final Exception ex) {
            // Exactly two shapes count as permission failures: a PERMISSION_DENIED
            // ParameterException about authenticationToken, or an IdentifierException naming
            // Note.guid. Every other exception, including a ParameterException with another code
            // or parameter, gives false.
            if (ex instanceof ParameterException) {
                final ParameterException paramEx = (ParameterException) ex;
                if (paramEx.getErrorCode() == ErrorCode.PERMISSION_DENIED && "authenticationToken".equals(paramEx.getParameter())) {
                    return true;
                }
            }
            return ex instanceof IdentifierException && "Note.guid".equals(((IdentifierException) ex).getIdentifier());
        }

        @NonNull
        @Override
        public List<NoteShare> listShares(final String guid, final Set<Contact> desiredRecipients, final NotePrivilege privilege) throws Exception {
            // -1 selects the per-contact path in listSharesInThread.
            return this.listSharesInThread(guid, desiredRecipients, privilege, -1L);
        }

        @NonNull
        @Override
        public List<NoteShare> listSharesInThread(final String guid, final Set<Contact> desiredRecipients, final NotePrivilege privilege, final long threadId) throws Exception {
            final ShareNoteRequest shareNoteRequest = new ShareNoteRequest();
            shareNoteRequest.setNoteGuid(guid);
            shareNoteRequest.setPrivilege(privilege);
            // Thread ids of zero or below mean no thread: recipients come from desiredRecipients,
            // filtered against the shares already stored locally.
            if (threadId <= 0L) {
                final SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();
                final List<Contact> recipientsToShare = new ArrayList<Contact>(desiredRecipients.size());
                for (final Contact contact : desiredRecipients) {
                    final String query = SQLiteQueryBuilder.buildQueryString(false, "shared_notes LEFT JOIN identities ON shared_notes.recipient_identity=identities.identity_id", new String[]{"privilege"}, "shared_notes.note_guid=? AND identities.contact_type=? AND identities.contact_id=?", null, null, null, null);
                    boolean found = false;
                    Cursor c = null;
                    try {
                        // Binds the note guid, the numeric value of the contact's type and the
                        // contact id.
                        c = db.rawQuery(query, new String[]{guid, String.valueOf(contact.getType().getValue()), contact.getId()});
                        // A contact counts as already shared when its stored privilege is at least
                        // the requested one: stored 3 with requested 2 drops the contact, stored 1
                        // with requested 2 keeps it. Only the first matching row is read.
                        if (c != null && c.moveToFirst() && c.getInt(0) >= privilege.getValue()) {
                            found = true;
                        }
                    } catch (Exception e) {
                        // A failed query keeps the contact in the list, so errors lead to sharing
                        // again rather than skipping the contact.
                        NoteShareClient.log.logError("error querying share note privilege", e);
                        found = false;
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    // Only recipients without at least the requested privilege need a new share
                    if (!found) {
                        recipientsToShare.add(contact);
                    }
                }
                // If every contact already has enough privilege, return before opening a session
                // or calling the server.
                if (recipientsToShare.isEmpty()) {
                    return Collections.emptyList();
                }
                shareNoteRequest.setRecipientContacts(recipientsToShare);
            } else {
                // With a thread id the request names the thread, and desiredRecipients is not
                // read.
                shareNoteRequest.setRecipientThreadId(threadId);
            }
            // Same session lookup as getSession; a null session is logged and yields an empty
            // list.
            final AbstractSyncSession session = NotePermissionHelper.getSessionForType(NotePermissionHelper.getNotePermissions(this.account, guid).sessionType, guid, this.account);
            if (session == null) {
                NoteShareClient.log.logError("Current user does not have permissions to share this note.", null);
                return Collections.emptyList();
            }
            UserStoreConnection conn = null;
            try {
                conn = session.getSyncConnection();
                // The server's returned list is what the caller receives; this method writes
                // nothing locally.
                final List<NoteShare> sl = conn.getClient().createOrUpdateSharedNotes(session.getAuthenticationToken(), shareNoteRequest);
                // Reads the pending share-source preference and removes it right away, so a later
                // share without a fresh value falls into the default label instead of reusing this
                // one.
                String shareSource = com.evernote.util.PrefUtil.getString(Evernote.getAppContext(), "action.tracker.share.note.workchat");
                PreferenceManager.getDefaultSharedPreferences(Evernote.getAppContext()).edit().remove("action.tracker.share.note.workchat").apply();
                // The two known source values get their own labels; null or any other value maps
                // to the action-bar label.
                if ("bottom-sheet-share-workchat".equals(shareSource)) {
                    shareSource = "share_workChat_more";
                } else if ("overflow-share-workchat".equals(shareSource)) {
                    shareSource = "share_workChat_overflow";
                } else {
                    shareSource = "share_workChat_actionbar";
                }
                // Tracked only after createOrUpdateSharedNotes returns; if that call throws,
                // analytics is skipped but the connection is still released.
                com.evernote.client.tracker.AnalyticsTracker.trackEvent("note", "note_share", shareSource, 0L);
                return sl;
            } finally {
                if (conn != null) {
                    conn.release();
                }
            }
        }

        @Override
        public void stopSharing(final String guid) throws Exception {
            // Without a session this returns quietly: nothing is revoked and the UI helper is not
            // told.
            final AbstractSyncSession session = this.getSession(guid);
            if (session == null) {
                return;
            }
            ConnectionHandle conn = null;
            try {
                conn = session.getSyncConnection();
                ((NoteStoreClient) conn.getClient()).stopSharingNoteWithRecipients(session.getAuthenticationToken(), guid);
                // The UI helper is told only after the server call returns without throwing.
                this.account.getUiHelper().onNoteUnshared(guid);
            } finally {
                if (conn != null) {
                    conn.release();
                }
            }
        }

        @Override
        public void refreshShare(final LinkUtils.SingleNoteShare webShare, final boolean refreshFirstIfProtected) throws Exception {
            // A share without a note store URL cannot be fetched, so it is ignored.
            if (TextUtils.isEmpty(webShare.noteStoreUrl)) {
                return;
            }
            // Throws when offline, before any fetch is attempted.
            final EvernoteSession session = this.getSessionManager();
            boolean refreshed = false;
            boolean fetchForced = false;
            try {
                // The business path is tried only when no SSO is needed and the business session's
                // note store URL equals the share's.
                if (!session.needsBusinessSSO()) {
                    BusinessSession biz = session.getBusinessSession(Evernote.getAppContext());
                    if (biz != null && webShare.noteStoreUrl != null && webShare.noteStoreUrl.equals(biz.getNoteStoreUrl())) {
                        biz = session.getBusinessSession(Evernote.getAppContext());
                        this.fetchSingleNote(webShare.noteGuid, biz, false, refreshFirstIfProtected, false);
                        refreshed = true;
                        fetchForced = false;
                    }
                }
            } catch (Exception e) {
                // Any failure on the business path, including fetchSingleNote throwing, is logged
                // and swallowed. refreshed stays false so the personal path runs next, and a
                // permission error sets fetchForced, which is passed as the last argument.
                NoteShareClient.log.logWarn("Couldn't get note from business session", e);
                fetchForced = this.isPermissionError(e);
            }
            if (!refreshed) {
                // Runs for shares on other note stores or after a failed business attempt;
                // exceptions here propagate.
                final AbstractSyncSession personalSession = session.getSingleSession(webShare.noteStoreUrl, webShare.noteGuid);
                this.fetchSingleNote(webShare.noteGuid, personalSession, false, refreshFirstIfProtected, fetchForced);
            }
        }

        @Override
        public boolean fetchSingleNote(final String noteGuid, final AbstractSyncSession noteSession, final boolean checkUsn, final boolean purgeEnml, final boolean isProtectedNote) throws Exception {
            // Fails fast offline, before reading local rows or opening a connection.
            if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                throw new NetworkUtils.NetworkUnreachableException("network not reachable");
            }
            // The local USN defaults to 0 when the note is not stored, so any fetched note with a
            // positive USN is written.
            final int origUsn = ProviderQuery.forUri(ProviderUris.Notes.noteUriFor(noteGuid)).columns("usn").query(this.account).convert(CursorConverter.INTEGER).orElse(0);
            // Decoded from the stored flags, or from 0 when the note is missing; used both as a
            // candidate result and as the comparison base below.
            NoteRestrictions localRestrictions = DisplayUtil.fromShareFlags(ProviderQuery.forUri(ProviderUris.Notes.noteUriFor(noteGuid)).columns("note_restrictions").query(this.account).convert(CursorConverter.INTEGER).orElse(0));
            UserStoreConnection conn = null;
            try {
                conn = noteSession.getSyncConnection();
                final Note freshNote = NoteStoreClientFactory.getInstance().getNote(noteGuid, noteSession, conn);
                String shardBase = null;
                NoteRestrictions restrictions;
                // First match wins: restrictions pinned locally; restrictions sent with the note;
                // the local ones, or an empty set, for co-space share notes; a fully read-only set
                // when checkUsn is true; otherwise values derived from the notebook's sharing
                // restrictions.
                if (this.account.getUiHelper().hasLocalRestrictions(noteGuid)) {
                    restrictions = localRestrictions;
                } else if (freshNote.isSetRestrictions()) {
                    restrictions = freshNote.getRestrictions();
                } else if (this.account.getUiHelper().getNoteListType(noteGuid) == NoteListCache.NoteListType.COOPERATION_SPACE_SHARE_NOTE) {
                    restrictions = localRestrictions;
                    if (localRestrictions == null) {
                        restrictions = new NoteRestrictions();
                    }
                } else if (checkUsn) {
                    restrictions = new NoteRestrictions();
                    restrictions.setNoEmail(true);
                    restrictions.setNoShare(true);
                    restrictions.setNoSharePublicly(true);
                    restrictions.setNoUpdateTitle(true);
                    restrictions.setNoUpdateContent(true);
                } else {
                    // Only this branch makes a further server call and records a shard id.
                    final SharingRestrictions sr = noteSession.getNotebook(conn, freshNote.getNotebookGuid()).getRestrictions();
                    restrictions = new NoteRestrictions();
                    restrictions.setNoEmail(sr.isNoEmailNotes());
                    restrictions.setNoShare(sr.isNoShareNotes());
                    restrictions.setNoSharePublicly(sr.isNoShareNotes());
                    restrictions.setNoUpdateTitle(sr.isNoUpdateNotes());
                    restrictions.setNoUpdateContent(sr.isNoUpdateNotes());
                    final Uri sessionShardBase = Uri.parse(noteSession.getShardBase());
                    // The shard id is the last path segment of the session's shard base; a base
                    // ending in "/shard/s5" gives "s5". It is written to unjoined_nb_shard only
                    // after updateNotes has stored the note, and getSingleNoteShare later reads
                    // it back.
                    shardBase = sessionShardBase.getLastPathSegment();
                }
                // Writes only when the server copy is newer or the chosen restrictions differ from
                // the local ones: local USN 40 with fresh 42 writes, while equal USNs of 42 with
                // equal restrictions skip to the up-to-date log.
                if (freshNote.getUpdateSequenceNum() > origUsn || !restrictions.equals(localRestrictions)) {
                    // Set on the fetched note so the restrictions travel with it into updateNotes.
                    freshNote.setRestrictions(restrictions);
                    final List<Note> notes = new ArrayList<Note>();
                    notes.add(freshNote);
                    NoteHandler.updateNotes(this.account, notes, noteSession, conn);
                    if (shardBase != null) {
                        final ContentValues cv = new ContentValues(1);
                        cv.put("unjoined_nb_shard", shardBase);
                        // Updates only the shard column of this note's row through its notes URI.
                        this.account.getTimer().update(Uri.withAppendedPath(ProviderUris.Notes.notesUri, noteGuid), cv, null, null);
                    }
                    // Cache clearing is skipped while isNoteInUse reports the note in use.
                    if (!this.account.getUiHelper().isNoteInUse(noteGuid, false)) {
                        ProviderCacheUtils.clearHtml(this.account, noteGuid, false);
                        if (purgeEnml) {
                            NoteShareClient.log.logDebug("clearing enml:" + noteGuid, null);
                            // The draft lock for this guid is held while the ENML is cleared and
                            // released in finally, even if clearing throws.
                            DraftManager.getInstance().lock(noteGuid);
                            try {
                                ProviderCacheUtils.clearEnml(this.account, noteGuid, false);
                            } finally {
                                DraftManager.getInstance().unlock(noteGuid);
                            }
                            // Runs after the lock is released, and only when ENML was purged.
                            this.account.getUiHelper().invalidateNote(noteGuid);
                        }
                    }
                    return true;
                }
                NoteShareClient.log.logDebug("Note is up-to-date", null);
                // Also true, so callers cannot tell an update from a no-op by the return value.
                return true;
            } catch (Exception ex) {
                // Logs the error code plus the parameter or message for the two server exception
                // types, then rethrows the same exception so callers see the original failure.
                if (ex instanceof ParameterException) {
                    NoteShareClient.log.logError("EDAMUserException while fetching single note share ErrorCode: " + ((ParameterException) ex).getErrorCode() + "  param: " + ((ParameterException) ex).getParameter(), ex);
                } else if (ex instanceof NoteSpec) {
                    NoteShareClient.log.logError("EDAMSystemException while fetching single note share ErrorCode: " + ((NoteSpec) ex).getErrorCode() + "  message: " + ((NoteSpec) ex).getMessage(), ex);
                } else {
                    NoteShareClient.log.logError("exception while fetching single note share", ex);
                }
                throw ex;
            } finally {
                if (conn != null) {
                    conn.release();
                }
            }
        }

        @Override
        public boolean cachePublicNote(final Uri publicNoteUri) throws Exception {
            // An invalid URI returns false before the network check.
            if (!PublicNoteUrl.isValidUri(publicNoteUri)) {
                return false;
            }
            final EvernoteSession session = this.getSessionManager();
            final PublicNoteUrl pUrl = PublicNoteUrl.fromUri(publicNoteUri);
            // The session is derived from the parsed public URL.
            final AbstractSyncSession personalSession = session.getSingleSessionForPublicNote(pUrl);
            final String noteGuid = pUrl.getNoteGuid();
            // checkUsn true selects the read-only branch in fetchSingleNote unless an earlier
            // branch matches; a failure propagates and nothing is stored.
            this.fetchSingleNote(noteGuid, personalSession, true, false, true);
            final String sharedUrl = this.getPublicUrlString(noteGuid);
            // An existing stored URL is kept; only a missing one is inserted and mirrored into the
            // cache. Because getPublicUrlString caches only rows it found, a miss leaves no stale
            // entry to overwrite.
            if (TextUtils.isEmpty(sharedUrl)) {
                final String url = publicNoteUri.toString();
                final ContentValues cv = new ContentValues();
                cv.put("guid", noteGuid);
                cv.put("key", "PUBLIC_SHARED_NOTE");
                cv.put("value", url);
                // Tags the row as a public note URI.
                cv.put("map_type", NoteDataKind.PUBLIC_NOTE_URI.getValue());
                this.account.getTimer().insert(ProviderUris.NoteAttrData.contentUri, cv);
                this.publicUrlCache.put(noteGuid, url);
            }
            // True after a successful fetch, whether or not a row was inserted.
            return true;
        }

        @Override
        public boolean refreshShareByGuid(final String guid, final boolean refreshFirstIfProtected) throws Exception {
            // Null when the guid is not a single-note share or has no stored share data, and then
            // nothing is fetched.
            final LinkUtils.SingleNoteShare singleNoteShare = this.getSingleNoteShare(guid);
            if (singleNoteShare != null) {
                this.refreshShare(singleNoteShare, refreshFirstIfProtected);
                return true;
            }
            return false;
        }

        @Override
        public NoteMetadataResult getNoteMetadata(final NoteRequest noteRequest) throws Exception {
            final String guid = noteRequest.getNoteGuid();
            // The session is resolved from the request's note guid; a null session returns null.
            final AbstractSyncSession session = this.getSession(guid);
            if (session == null) {
                return null;
            }
            ConnectionHandle conn = null;
            try {
                conn = session.getSyncConnection();
                // The request goes to the server unchanged and the result is returned as is.
                return ((NoteStoreClient) conn.getClient()).manageNoteShares(session.getAuthenticationToken(), noteRequest);
            } finally {
                if (conn != null) {
                    conn.release();
                }
            }
        }

        @Override
        public String getNoteUrl(final String noteGuid) throws Exception {
            return null;
        }

        @Override
        public String getShardId(final String noteGuid) throws Exception {
            return null;
        }
    }
}
