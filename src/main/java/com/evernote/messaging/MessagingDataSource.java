/*
 * Checks recipients one query at a time against the identities table, stopping at the first
 * blocked one, and writes a queued outbound chat as one transaction: the thread, one contact row
 * per recipient, one message and its single attachment. Both methods open the writable database
 * through db(), which rethrows the helper's IOException as an UncheckedIOException. The Context
 * given to the constructor is not stored; only the account is used.
 */
package com.evernote.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.messaging.recipient.RecipientItem;

import java.util.List;

import app.note.Contact;
import messages.Attachment;

/**
 * The account's work-chat tables as the sharing screen uses them: who is blocked, and the messages
 * waiting to be sent (MessageSyncService sends them).
 */
public class MessagingDataSource {
    private final Account account;

    public MessagingDataSource(Context context, Account account) {
        this.account = account;
    }

    private SQLiteDatabase db() {
        try {
            return account.getDatabaseHelper().getWritableDatabase();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The first of the recipients that this account has blocked, null when there is none. */
    @Nullable
    public BlockedContact findBlocked(List<RecipientItem> recipients) {
        for (RecipientItem recipient : recipients) {
            // Both the contact id and the type value must match; an empty list skips the loop and
            // returns null.
            try (Cursor c = db().rawQuery("SELECT name FROM identities WHERE blocked = 1 AND contact_id = ? AND contact_type = ?",
                    new String[]{recipient.mContactId, String.valueOf(recipient.mContactType.getValue())})) {
                if (c.moveToFirst()) {
                    Contact contact = new Contact();
                    contact.setId(recipient.mContactId);
                    // Prefer the name stored in identities, falling back to the recipient's own
                    // name when that column is null.
                    contact.setName(c.getString(0) != null ? c.getString(0) : recipient.mName);
                    contact.setType(recipient.mContactType);
                    return new BlockedContact(contact);
                }
            }
        }
        return null;
    }

    /** Keeps a new chat with the recipients whose message carries the attachment; returns the message's id. */
    public long queueMessage(List<RecipientItem> recipients, String body, Attachment attachment, int privilege) {
        SQLiteDatabase db = db();
        // If any insertOrThrow fails, endTransaction runs without setTransactionSuccessful, so
        // every row written so far is rolled back and the exception reaches the caller.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // Two or more recipients make a group thread (1); one recipient, or an empty list,
            // gives 0.
            values.put("group_thread", recipients.size() > 1 ? 1 : 0);
            // The new row id links the contact rows and the message to this thread.
            long threadId = db.insertOrThrow("outbound_message_threads", null, values);
            for (RecipientItem recipient : recipients) {
                values = new ContentValues();
                values.put("outbound_thread_id", threadId);
                values.put("contact_id", recipient.mContactId);
                values.put("name", recipient.mName);
                values.put("contact_type", recipient.mContactType.getValue());
                values.put("photo_url", recipient.mPhotoUrl);
                db.insertOrThrow("outbound_thread_contacts", null, values);
            }
            values = new ContentValues();
            values.put("outbound_message_thread_id", threadId);
            // PendingMessageChecker compares this queueing time with now minus one minute.
            values.put("sent_at", System.currentTimeMillis());
            values.put("message_body", body);
            values.put("send_attempt_count", 0);
            values.put("last_send_attempt", 0);
            long messageId = db.insertOrThrow("outbound_messages", null, values);
            values = new ContentValues();
            values.put("guid", attachment.getGuid());
            values.put("outbound_message_id", messageId);
            // The single attachment takes position 0.
            values.put("ordering", 0);
            values.put("type", attachment.getType().getValue());
            values.put("title", attachment.getTitle());
            values.put("privilege", privilege);
            db.insertOrThrow("outbound_message_attachments", null, values);
            db.setTransactionSuccessful();
            return messageId;
        } finally {
            db.endTransaction();
        }
    }
}
