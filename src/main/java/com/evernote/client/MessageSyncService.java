/*
 * Each action arrives as an intent that names the account, and the JobIntentService queue runs the
 * actions one at a time in onHandleWork. The volatile syncState is the only state shared across
 * calls. Every call to the message store goes through store(), which takes a fresh connection from
 * the account's session and releases it afterwards. Local reads and writes go through db(), which
 * returns the account's writable database. Send and block actions run first. Every action,
 * whatever it is, then ends with pullChanges, which loops chunk by chunk until the store reports
 * no event newer than the ones already saved.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.ui.notebook.SharedNotebookSession;
import com.evernote.util.Global;

import java.util.ArrayList;
import java.util.List;

import app.api.IdentityType;
import app.context.EvernoteBroadcasts;
import app.log.AppLogger;
import app.message.OutboundAttachment;
import app.note.Contact;
import app.note.ContactType;
import app.note.UserIdentity;
import attachment.AttachmentType;
import messages.Attachment;
import messages.Message;
import messagestore.Identity;
import messagestore.MessageStoreClient;
import messagestore.MessageSyncChunk;
import messagestore.MessageThread;
import messagestore.ThreadInfo;
import messagesync.FailType;
import notestore.Invitation;
import notestore.PermissionUpdate;
import notestore.SharePrivilege;

/**
 * Syncs the account's work chat with the message store, one action at a time on the job queue:
 * pulls what changed after the last event id into the messages tables, sends the messages waiting
 * in outbound_messages (a notebook one carries is shared with its recipients at the note store
 * first), and tells the store of blocked senders; each action ends with MESSAGE_SYNC_DONE. Read
 * marks go out at once.
 */
public class MessageSyncService extends EvernoteJobIntentService {
    protected static final AppLogger LOG = new AppLogger("MessageSyncService", null);

    /**
     * onHandleWork compares each intent's action with these exact strings, so any change here must
     * also be made wherever intents are built with them.
     */
    private static final String PREFIX = "com.evernote.client.MessageStoreSyncService.";
    public static final String SYNC_ACTION = PREFIX + "SYNC_ACTION";
    /**
     * Neither this action nor the push notification one has its own branch in onHandleWork, so
     * both end up doing only what every action does: pull changes.
     */
    public static final String POLLING_SYNC_ACTION = PREFIX + "POLLING_SYNC_ACTION";
    public static final String PROCESS_PUSH_SYNC_NOTIFICATION_ACTION = PREFIX + "PROCESS_PUSH_SYNC_NOTIFICATION_ACTION";
    public static final String SEND_MESSAGE_ACTION = PREFIX + "SEND_MESSAGE_ACTION";
    public static final String SEND_BLOCKED_UPDATES_ACTION = PREFIX + "SEND_BLOCKED_UPDATES_ACTION";

    /** A message waiting this long to be sent shows as pending. */
    public static final long PENDING_THRESHOLD_MS = 60_000L;

    /**
     * Given as the size of each chunk requested from the store; pullChanges keeps asking until a
     * chunk brings no newer event, so this sets the size of each round trip, not how much is
     * pulled in total.
     */
    private static final int CHUNK_SIZE = 100;

    /** 1 while an action runs, else 0. */
    public static volatile int syncState;

    /** An attachment of a message that the app sends. */
    public static class SyncAttachment extends OutboundAttachment {
    }

    /** What a message from the sharing screen carries. */
    public static class AttachmentInfo extends SyncAttachment {
    }

    /** A note shared through a message. */
    public static class ShareNote extends SyncAttachment {
    }

    /**
     * The account is put into the intent so that onHandleWork can get it back with
     * getAccountFromIntent; any extras are added after that.
     */
    public static void enqueueAction(Account account, String action, @Nullable Bundle extras) {
        Intent intent = Global.accountManager().putAccount(new Intent(action), account);
        if (extras != null) {
            intent.putExtras(extras);
        }
        processIntent(intent);
    }

    public static void startSyncAction(Account account, String action, @Nullable Bundle extras) {
        enqueueAction(account, action, extras);
    }

    /** Queues an intent that names its action and account. */
    public static void processIntent(Intent intent) {
        enqueueWork(MessageSyncService.class, intent);
    }

    public static void syncMessages(Account account) {
        enqueueAction(account, SYNC_ACTION, null);
    }

    /**
     * sync, startMessageSync and scheduleSync, like syncMessages, all queue SYNC_ACTION at once;
     * none of them delays the work.
     */
    public static void sync(Account account) {
        syncMessages(account);
    }

    public static void startMessageSync(Account account) {
        syncMessages(account);
    }

    public static void scheduleSync(Account account) {
        syncMessages(account);
    }

    /** Sets the message's send attempts and failure; with send, it goes out again. Returns the rows changed. */
    public static int resetSendAttempts(Account account, long messageId, int attempts, FailType failType, boolean send) {
        // sendPendingMessages picks only rows whose fail_type equals FailType.NONE's ordinal, so
        // passing NONE here makes a failed message eligible to be sent again, while any other type
        // keeps it out.
        ContentValues values = new ContentValues();
        values.put("send_attempt_count", attempts);
        values.put("fail_type", failType.ordinal());
        // An unknown id changes 0 rows, but with send set a send action is still queued.
        int rows = db(account).update("outbound_messages", values, "id = ?", new String[]{String.valueOf(messageId)});
        if (send) {
            enqueueAction(account, SEND_MESSAGE_ACTION, null);
        }
        return rows;
    }

    /** Drops a message that was not sent, with its attachments; returns the messages deleted. */
    public static int deletePendingMessage(Account account, long messageId) {
        String[] args = {String.valueOf(messageId)};
        SQLiteDatabase db = db(account);
        // The attachment rows go first, so none are left pointing at a deleted message; the count
        // returned is the count from outbound_messages, so it is 0 when no message had this id.
        db.delete("outbound_message_attachments", "outbound_message_id = ?", args);
        return db.delete("outbound_messages", "id = ?", args);
    }

    /** Marks the thread read up to the message here, then at the store, trying at most attempts times. */
    public static void markMessagesRead(Account account, long threadId, long messageId, int attempts) {
        ContentValues values = new ContentValues();
        values.put("local_last_read_message_id", messageId);
        // The local read mark is written before any store call, so the thread shows as read here
        // even when every attempt fails.
        db(account).update("message_threads", values, "message_thread_id = ?", new String[]{String.valueOf(threadId)});
        // Each failed attempt is logged and the next one begins; the first success writes
        // last_read_message_id and returns. With attempts 3 there are at most three store calls,
        // and with 0 or less only the local mark is set.
        for (int attempt = 1; attempt <= attempts; attempt++) {
            try {
                store(account, client -> client.updateReadStatus(account.getAuthToken(), threadId, messageId));
                // Clearing drops local_last_read_message_id, so this second update writes only the
                // store's read mark.
                values.clear();
                values.put("last_read_message_id", messageId);
                db(account).update("message_threads", values, "message_thread_id = ?", new String[]{String.valueOf(threadId)});
                return;
            } catch (Exception e) {
                LOG.logError("markMessagesRead: attempt " + attempt + " failed", e);
            }
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Account account = Global.accountManager().getAccountFromIntent(intent);
        // Returning here, before the try, means no MESSAGE_SYNC_DONE is broadcast and syncState
        // stays as it was.
        if (account == null || !account.isSignedIn()) {
            return;
        }
        syncState = 1;
        try {
            // A null action becomes the string "null", which matches no branch, so such an intent
            // only pulls changes.
            String action = String.valueOf(intent.getAction());
            if (action.equals(SEND_MESSAGE_ACTION)) {
                sendPendingMessages(account);
            } else if (action.equals(SEND_BLOCKED_UPDATES_ACTION)) {
                sendBlockedUpdates(account);
            }
            // This runs after a send or block update, and alone for any other action, so the local
            // tables catch up with whatever the store has newer than the stored events.
            pullChanges(account);
        } catch (Exception e) {
            LOG.logError("onHandleWork: " + intent.getAction() + " failed", e);
        } finally {
            // Because this is in finally, the state is reset and the done broadcast goes out even
            // after a failure.
            syncState = 0;
            EvernoteBroadcasts.sendEvernoteBroadcast(this, Global.accountManager().putAccount(new Intent("com.obnevio.action.MESSAGE_SYNC_DONE"), account));
        }
    }

    private interface StoreCall {
        void run(MessageStoreClient client) throws Exception;
    }

    /**
     * Each call gets its own connection, so a loop of calls, as in sendBlockedUpdates, opens and
     * releases one per item; release runs even when the call throws.
     */
    private static void store(Account account, StoreCall call) throws Exception {
        ConnectionHandle<MessageStoreClient> connection = EvernoteService.getSessionForAccount(account).getMessageStoreSyncConnection();
        try {
            call.run(connection.getClient());
        } finally {
            connection.release();
        }
    }

    /**
     * The checked IOException is rethrown unchecked so that static helpers and lambdas can call
     * this without declaring it.
     */
    private static SQLiteDatabase db(Account account) {
        try {
            return account.getDatabaseHelper().getWritableDatabase();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Takes the largest event_id over the three tables, starting from 0, so the store is asked for
     * events after 0 when no stored row has a higher id.
     */
    private static long lastEventId(SQLiteDatabase db) {
        long max = 0;
        for (String table : new String[]{"messages", "message_threads", "identities"}) {
            try (Cursor c = db.rawQuery("SELECT MAX(event_id) FROM " + table, null)) {
                if (c.moveToFirst()) {
                    max = Math.max(max, c.getLong(0));
                }
            }
        }
        return max;
    }

    /** Reads the chunks after the newest event stored until the store has none left. */
    private static void pullChanges(Account account) throws Exception {
        SQLiteDatabase db = db(account);
        // Remembers the high id of the last saved chunk. If a chunk reports high 250 but the
        // newest saved row has event_id 240, the next request still starts after 250 rather than
        // asking for the same range again.
        long high = 0;
        while (true) {
            long after = Math.max(lastEventId(db), high);
            // A one-element array lets the lambda hand back its result, since the lambda may only
            // capture effectively final locals.
            MessageSyncChunk[] chunk = new MessageSyncChunk[1];
            store(account, client -> chunk[0] = client.getMessageSyncChunk(account.getAuthToken(), after, CHUNK_SIZE));
            // A chunk whose high id is not above the request point holds nothing new. Asking after
            // 300 and getting high 300 ends the loop.
            if (chunk[0].getChunkHighEventId() <= after) {
                return;
            }
            // The chunk is saved whole or not at all, and high advances only once the save has not
            // thrown.
            db.beginTransaction();
            try {
                save(db, chunk[0]);
                db.setTransactionSuccessful();
                high = chunk[0].getChunkHighEventId();
            } finally {
                db.endTransaction();
            }
        }
    }

    private static void save(SQLiteDatabase db, MessageSyncChunk chunk) {
        for (Identity identity : chunk.getIdentities()) {
            ContentValues values = new ContentValues();
            values.put("identity_id", identity.getId());
            Contact contact = identity.getContact();
            if (contact != null) {
                values.put("contact_id", contact.getId());
                values.put("name", contact.getName());
                // A contact without a type is stored as 0.
                values.put("contact_type", contact.getType() == null ? 0 : contact.getType().getValue());
                values.put("photo_url", contact.getPhotoUrl());
            }
            values.put("user_id", identity.getUserId());
            values.put("deactivated", identity.isDeactivated());
            values.put("same_business", identity.isSameBusiness());
            values.put("blocked", identity.isBlocked());
            values.put("event_id", identity.getEventId());
            // CONFLICT_REPLACE swaps in the new row whenever one clashes with it on a unique
            // column, so an identity seen again is overwritten.
            db.insertWithOnConflict("identities", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        for (MessageThread thread : chunk.getThreads()) {
            ThreadInfo info = thread.getMessageThread();
            String[] id = {String.valueOf(info.getId())};
            ContentValues values = new ContentValues();
            values.put("message_thread_id", info.getId());
            values.put("snippet", info.getSnippet());
            values.put("max_message_id", info.getMaxMessageId());
            values.put("last_read_message_id", thread.getLastReadMessageId());
            values.put("max_deleted_message_id", thread.getMaxDeletedMessageId());
            values.put("name", info.getName());
            values.put("group_thread", info.isGroupThread());
            values.put("event_id", thread.getEventId());
            // A thread is updated if it exists and inserted otherwise. local_last_read_message_id
            // is set only on insert, so a local mark made by markMessagesRead is never overwritten
            // by a pull.
            if (db.update("message_threads", values, "message_thread_id = ?", id) == 0) {
                values.put("local_last_read_message_id", thread.getLastReadMessageId());
                db.insert("message_threads", null, values);
            }
            // Participants are replaced as a set, so anyone the store no longer lists is removed.
            db.delete("message_thread_participants", "message_thread_id = ?", id);
            for (Long participant : info.getParticipantIds()) {
                ContentValues row = new ContentValues();
                row.put("message_thread_id", info.getId());
                row.put("participant_id", participant);
                db.insert("message_thread_participants", null, row);
            }
        }
        for (Message message : chunk.getMessages()) {
            saveMessage(db, message);
        }
    }

    private static void saveMessage(SQLiteDatabase db, Message message) {
        ContentValues values = new ContentValues();
        values.put("message_id", message.getId());
        values.put("message_thread_id", message.getMessageThreadId());
        values.put("sender_id", message.getSenderId());
        values.put("sent_at", message.getSentAt());
        values.put("message_body", message.getBody());
        values.put("reshare_message", message.isReshareMessage());
        values.put("event_id", message.getEventId());
        String[] id = {String.valueOf(message.getId())};
        // Deleting first and then inserting makes a message seen again, such as one sent here and
        // later pulled back, replace the old row together with all its attachments.
        db.delete("messages", "message_id = ?", id);
        db.delete("message_attachments", "message_id = ?", id);
        db.insert("messages", null, values);
        int ordering = 0;
        // A message of text alone carries no attachments.
        for (Attachment attachment : message.getAttachments() == null ? new ArrayList<Attachment>() : message.getAttachments()) {
            ContentValues row = new ContentValues();
            row.put("guid", attachment.getGuid());
            row.put("message_id", message.getId());
            row.put("message_thread_id", message.getMessageThreadId());
            // Ordering counts 0, 1, 2 and so on in the order the store lists the attachments.
            row.put("ordering", ordering++);
            row.put("shard_id", attachment.getShardId());
            row.put("type", attachment.getType() == null ? 0 : attachment.getType().getValue());
            row.put("title", attachment.getTitle());
            row.put("user_id", attachment.getUserId());
            row.put("note_store_url", attachment.getNoteStoreUrl());
            row.put("web_prefix_url", attachment.getWebPrefixUrl());
            row.put("snippet", attachment.getSnippet());
            db.insert("message_attachments", null, row);
        }
    }

    /** Sends each message that has not failed for good; a sent one moves into messages. */
    private static void sendPendingMessages(Account account) {
        SQLiteDatabase db = db(account);
        // Every pending row is read into memory first, so the cursor is closed before the store
        // calls and writes below. Each array holds id, destination thread, outbound thread and
        // send attempts, in that order.
        List<long[]> pending = new ArrayList<>();
        // Sorting by sent_at sends messages in the order they were written.
        try (Cursor c = db.rawQuery("SELECT id, destination_message_thread_id, outbound_message_thread_id, send_attempt_count"
                + " FROM outbound_messages WHERE fail_type = ? ORDER BY sent_at", new String[]{String.valueOf(FailType.NONE.ordinal())})) {
            while (c.moveToNext()) {
                pending.add(new long[]{c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3)});
            }
        }
        for (long[] row : pending) {
            String[] id = {String.valueOf(row[0])};
            try {
                Message message = new Message();
                message.setMessageThreadId(row[1]);
                try (Cursor c = db.rawQuery("SELECT message_body, sent_at, reshare_message FROM outbound_messages WHERE id = ?", id)) {
                    c.moveToFirst();
                    message.setBody(c.getString(0));
                    message.setSentAt(c.getLong(1));
                    message.setReshareMessage(c.getInt(2) != 0);
                }
                message.setAttachments(outboundAttachments(db, id));
                // A destination thread id above 0 means the thread already exists and no
                // recipients are sent. Otherwise the message starts a new thread, and its
                // recipients come from outbound_thread_contacts.
                List<Contact> recipients = row[1] > 0 ? null : recipients(db, row[2]);
                // The notebooks are shared before the message goes out, so a sharing failure
                // leaves the message unsent and counts as a failed attempt.
                shareNotebooks(account, db, id, recipients, message.getBody());
                Message[] sent = new Message[1];
                store(account, client -> sent[0] = client.sendMessage(account.getAuthToken(), message, recipients));
                // Saving the sent message and deleting the outbound rows happen together, so the
                // message is never in both tables, nor in neither.
                db.beginTransaction();
                try {
                    saveMessage(db, sent[0]);
                    db.delete("outbound_message_attachments", "outbound_message_id = ?", id);
                    db.delete("outbound_messages", "id = ?", id);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                LOG.logError("sendPendingMessages: message " + row[0] + " not sent", e);
                ContentValues values = new ContentValues();
                // fail_type stays as it is, so the row is still picked up on the next send action,
                // with one more attempt counted.
                values.put("send_attempt_count", row[3] + 1);
                values.put("last_send_attempt", System.currentTimeMillis());
                db.update("outbound_messages", values, "id = ?", id);
            }
        }
    }

    /** Shares each notebook the message carries with its recipients at the service, at the privilege picked for it. */
    private static void shareNotebooks(Account account, SQLiteDatabase db, String[] id, @Nullable List<Contact> recipients, String body) throws Exception {
        // Messages to an existing thread carry no recipients, so notebooks are shared only for
        // messages that start a new thread.
        if (recipients == null) {
            return;
        }
        try (Cursor c = db.rawQuery("SELECT guid, privilege FROM outbound_message_attachments WHERE outbound_message_id = ? AND type = ?",
                new String[]{id[0], String.valueOf(AttachmentType.NOTEBOOK.getValue())})) {
            while (c.moveToNext()) {
                PermissionUpdate update = new PermissionUpdate();
                for (Contact contact : recipients) {
                    UserIdentity identity = new UserIdentity();
                    // A contact of type EVERNOTE is invited by its numeric user id parsed from its
                    // string id; an SMS contact by phone number, and any other by email.
                    if (contact.getType() == ContactType.EVERNOTE) {
                        identity.setType(IdentityType.EVERNOTE_USERID);
                        identity.setLongIdentifier(Long.parseLong(contact.getId()));
                    } else {
                        identity.setType(contact.getType() == ContactType.SMS ? IdentityType.PHONE_NUMBER : IdentityType.EMAIL);
                        identity.setStringIdentifier(contact.getId());
                    }
                    Invitation invitation = new Invitation();
                    // The privilege column holds an ordinal of SharePrivilege.
                    invitation.setPrivilege(SharePrivilege.values()[c.getInt(1)]);
                    invitation.setDisplayName(contact.getName());
                    invitation.setSharerUserId(account.getUserId());
                    invitation.setRecipientUserIdentity(identity);
                    update.addToInvitationsToCreateOrUpdate(invitation);
                }
                update.setInviteMessage(body);
                // One shared notebook session per notebook, cancelled in finally whether or not
                // sharing succeeded.
                SharedNotebookSession notebook = new SharedNotebookSession(Evernote.getAppContext(), account, c.getString(0), false);
                try {
                    notebook.shareNotebook(update);
                } finally {
                    notebook.cancel();
                }
            }
        }
    }

    private static List<Attachment> outboundAttachments(SQLiteDatabase db, String[] id) {
        List<Attachment> attachments = new ArrayList<>();
        // Attachments come back in their stored ordering, and each is built as a SyncAttachment.
        try (Cursor c = db.rawQuery("SELECT guid, shard_id, type, title, snippet, user_id FROM outbound_message_attachments"
                + " WHERE outbound_message_id = ? ORDER BY ordering", id)) {
            while (c.moveToNext()) {
                Attachment attachment = new SyncAttachment();
                attachment.setGuid(c.getString(0));
                attachment.setShardId(c.getString(1));
                attachment.setType(AttachmentType.findByValue(c.getInt(2)));
                attachment.setTitle(c.getString(3));
                attachment.setSnippet(c.getString(4));
                attachment.setUserId(c.getInt(5));
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    private static List<Contact> recipients(SQLiteDatabase db, long outboundThreadId) {
        List<Contact> contacts = new ArrayList<>();
        // Each row of outbound_thread_contacts for the outbound thread becomes one contact; a
        // thread with no rows gives an empty list, not null.
        try (Cursor c = db.rawQuery("SELECT contact_id, name, contact_type, photo_url FROM outbound_thread_contacts WHERE outbound_thread_id = ?",
                new String[]{String.valueOf(outboundThreadId)})) {
            while (c.moveToNext()) {
                Contact contact = new Contact();
                contact.setId(c.getString(0));
                contact.setName(c.getString(1));
                contact.setType(ContactType.findByValue(c.getInt(2)));
                contact.setPhotoUrl(c.getString(3));
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /** Tells the store the block state of each identity, as it stands here. */
    private static void sendBlockedUpdates(Account account) throws Exception {
        List<long[]> identities = new ArrayList<>();
        // Every identity is sent, not only the changed ones, and all rows are read before any
        // store call.
        try (Cursor c = db(account).rawQuery("SELECT identity_id, blocked FROM identities", null)) {
            while (c.moveToNext()) {
                identities.add(new long[]{c.getLong(0), c.getLong(1)});
            }
        }
        for (long[] identity : identities) {
            // Any nonzero blocked value counts as blocked. A failed call throws out of the loop,
            // so the remaining identities and the pull are skipped.
            store(account, client -> client.updateBlockStatus(account.getAuthToken(), identity[0], identity[1] != 0));
        }
    }
}
