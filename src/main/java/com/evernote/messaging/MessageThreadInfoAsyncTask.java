/*
 * Reads a thread's people and its shared notes and notebooks into a NoteListener off the main
 * thread, then hands the result to the callback on the main thread. doInBackground picks the
 * outbound or the sent tables by isOutbound and fills the lists through readPeople and readItems.
 * It keeps any exception instead of throwing it. onPostExecute passes that exception, or null,
 * together with the info, which may be only partly filled; a cancelled task calls onCancelled
 * instead.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evernote.asynctask.AsyncCallback;
import com.evernote.client.Account;

import java.util.List;

import app.log.AppLogger;
import app.note.Contact;
import app.note.ContactType;
import messagetype.MessageAttachmentType;

/**
 * Loads a thread's info from the account's message tables: its people (the account left out) and
 * the notes and notebooks shared in it. A migrated thread is one still waiting to be sent, read
 * from the outbound tables.
 */
public class MessageThreadInfoAsyncTask extends AsyncTask<Void, Void, NoteListener> {
    private static final AppLogger LOG = AppLogger.forClass(MessageThreadInfoAsyncTask.class);

    private final Account account;
    private final long threadId;
    private final boolean isOutbound;
    private final AsyncCallback callback;
    /**
     * Set when loading throws; null after a full load.
     */
    private Exception failure;

    public MessageThreadInfoAsyncTask(Activity activity, Account account, long threadId, boolean isMigrated,
                                      AsyncCallback callback) {
        this.account = account;
        this.threadId = threadId;
        // The constructor's isMigrated flag selects the outbound tables.
        this.isOutbound = isMigrated;
        this.callback = callback;
    }

    @Override
    protected NoteListener doInBackground(Void... params) {
        NoteListener info = new NoteListener();
        info.threadId = threadId;
        info.isOutbound = isOutbound;
        String id = String.valueOf(threadId);
        try {
            SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
            if (isOutbound) {
                // Outbound contacts have no business flag, identity or user id, so constant zeros
                // fill columns 4 to 6. Each such person therefore lands in externalUsers with
                // identityId and id 0.
                try (Cursor c = db.rawQuery("SELECT contact_id, name, contact_type, photo_url, 0, 0, 0"
                        + " FROM outbound_thread_contacts WHERE outbound_thread_id = ?", new String[]{id})) {
                    readPeople(c, info);
                }
                // The join to outbound_messages ties each attachment to the thread, and DISTINCT
                // drops an attachment repeated across the thread's messages.
                try (Cursor c = db.rawQuery("SELECT DISTINCT a.guid, a.title, a.type FROM outbound_message_attachments a"
                        + " INNER JOIN outbound_messages m ON m.id = a.outbound_message_id"
                        + " WHERE m.outbound_message_thread_id = ?", new String[]{id})) {
                    readItems(c, info);
                }
            } else {
                // The account's own user is left out by user id. The IS NULL test keeps identities
                // with no user id, which the inequality alone would drop because a comparison with
                // NULL is never true.
                try (Cursor c = db.rawQuery("SELECT i.contact_id, i.name, i.contact_type, i.photo_url, i.same_business,"
                        + " i.identity_id, i.user_id FROM message_thread_participants p"
                        + " INNER JOIN identities i ON i.identity_id = p.participant_id"
                        + " WHERE p.message_thread_id = ? AND (i.user_id IS NULL OR i.user_id <> ?)",
                        new String[]{id, String.valueOf(account.getUserId())})) {
                    readPeople(c, info);
                }
                // GROUP BY guid gives one row per attachment, ordered newest first by the highest
                // message id it appears in.
                try (Cursor c = db.rawQuery("SELECT guid, title, type FROM message_attachments"
                        + " WHERE message_thread_id = ? GROUP BY guid ORDER BY MAX(message_id) DESC", new String[]{id})) {
                    readItems(c, info);
                }
            }
        } catch (Exception e) {
            // Any failure, including a bad column read, stops loading where it stands; the lists
            // keep what was read so far.
            LOG.logError("Couldn't load the thread's info", e);
            failure = e;
        }
        return info;
    }

    private static void readPeople(Cursor c, NoteListener info) {
        while (c.moveToNext()) {
            Contact contact = new Contact();
            contact.setId(c.getString(0));
            contact.setName(c.getString(1));
            // A null type column leaves the contact's type null instead of looking up a value.
            contact.setType(c.isNull(2) ? null : ContactType.findByValue(c.getInt(2)));
            contact.setPhotoUrl(c.getString(3));
            MessageParticipant participant = new MessageParticipant(contact);
            participant.identityId = c.getLong(5);
            // participantId reads the same column as identityId. In the sent-tables query that
            // column is i.identity_id, which the join makes equal to p.participant_id.
            participant.participantId = c.getLong(5);
            // Column 4 then picks the list: a nonzero same_business goes to businessUsers,
            // anything else to externalUsers.
            participant.id = c.getInt(6);
            (c.getInt(4) != 0 ? info.businessUsers : info.externalUsers).add(participant);
        }
    }

    private static void readItems(Cursor c, NoteListener info) {
        while (c.moveToNext()) {
            // Only the NOTEBOOK value counts as a notebook; any other type becomes a note.
            boolean notebook = c.getInt(2) == MessageAttachmentType.NOTEBOOK.value;
            List<AnimatorUpdateListener.Item> list = notebook ? info.notebooks : info.notes;
            list.add(new AnimatorUpdateListener.Item(c.getString(0), c.getString(1),
                    notebook ? MessageAttachmentType.NOTEBOOK : MessageAttachmentType.NOTE));
        }
    }

    @Override
    protected void onPostExecute(NoteListener info) {
        callback.onResult(failure, info);
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled();
    }
}
