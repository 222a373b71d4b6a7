package com.evernote.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.util.Global;
import com.evernote.client.MessageSyncService;
import com.evernote.messaging.notesoverview.AttachmentSender;
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder;
import com.evernote.messaging.notesoverview.NoteGroup;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.log.AppLogger;
import app.note.ContactType;
import intents.NoteListIntents;
import attachment.AttachmentType;
import messagestore.ChangeType;
import messagetype.MessageAttachmentType;
import space.link.LinkUtils;

/**
 * Reads an account's chats from its database: the threads (all, by text, blocked, about a note),
 * their participants, and the notes and notebooks shared in them.
 */
public class MessageUtil {

    protected static final AppLogger LOG = AppLogger.forClass(MessageUtil.class);

    private static final String SHARED_ITEMS_QUERY =
            "SELECT a.guid, a.title, a.type, m.sent_at, m.sender_id, i.name, i.contact_id, i.contact_type,"
                    + " a.message_thread_id, a.note_store_url, a.shard_id"
                    + " FROM message_attachments a INNER JOIN messages m ON m.message_id = a.message_id"
                    + " LEFT JOIN identities i ON i.user_id = m.sender_id"
                    + " WHERE m.sender_id <> ?";

    private final Account account;

    protected MessageUtil(Account account) {
        this.account = account;
    }

    public static MessageUtil forAccount(Account account) {
        return new MessageUtil(account);
    }

    private SQLiteDatabase db() {
        try {
            return account.getDatabaseHelper().getReadableDatabase();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * The notes and notebooks others shared with the account, newest share of each first (oldest
     * first when the date order is reversed, by title for the title order); only those whose title
     * has the keyword, from one sender (unless -1) and of one kind (unless null).
     */
    public List<RotationServiceConnector> queryThreadItems(String keyword, MessageAttachmentGroupOrder order,
                                                            int onlyAttachmentSender, MessageAttachmentType attachmentTypeFilter) {
        StringBuilder sql = new StringBuilder(SHARED_ITEMS_QUERY);
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(account.getUserId()));
        if (!TextUtils.isEmpty(keyword)) {
            sql.append(" AND a.title LIKE ?");
            args.add("%" + keyword + "%");
        }
        if (onlyAttachmentSender != -1) {
            sql.append(" AND m.sender_id = ?");
            args.add(String.valueOf(onlyAttachmentSender));
        }
        if (attachmentTypeFilter != null) {
            sql.append(" AND a.type = ?");
            args.add(String.valueOf(attachmentTypeFilter.value));
        }
        sql.append(" GROUP BY a.guid ORDER BY ");
        if (order.getType() == NoteGroup.GroupOrderType.TITLE) {
            sql.append("a.title COLLATE NOCASE");
        } else if (order.getType() == NoteGroup.GroupOrderType.DATE_SHARED && order.getReversed()) {
            sql.append("MAX(m.sent_at) ASC");
        } else {
            sql.append("MAX(m.sent_at) DESC");
        }
        List<RotationServiceConnector> items = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                MessageAttachmentType type = c.getInt(2) == MessageAttachmentType.NOTEBOOK.value
                        ? MessageAttachmentType.NOTEBOOK : MessageAttachmentType.NOTE;
                ContactType contactType = c.isNull(7) ? null : ContactType.findByValue(c.getInt(7));
                items.add(new RotationServiceConnector(c.getString(0), c.getString(1), type, c.getLong(3), c.getInt(4),
                        c.getString(5), c.getString(6), contactType, c.getLong(8), c.getString(9), c.getString(10)));
            }
        }
        return items;
    }

    /** The people who shared notes or notebooks with the account, the latest sharer first. */
    public List<AttachmentSender> queryAttachmentSenders() {
        List<AttachmentSender> senders = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT m.sender_id, i.photo_url, i.name, MAX(m.sent_at) AS last_sent"
                + " FROM message_attachments a INNER JOIN messages m ON m.message_id = a.message_id"
                + " LEFT JOIN identities i ON i.user_id = m.sender_id WHERE m.sender_id <> ?"
                + " GROUP BY m.sender_id ORDER BY last_sent DESC", new String[]{String.valueOf(account.getUserId())})) {
            while (c.moveToNext()) {
                senders.add(new AttachmentSender(c.getInt(0), c.getString(1), c.getString(2), c.getLong(3)));
            }
        }
        return senders;
    }

    /** The threads not made only of blocked people, the latest first; with text, only those it matches. */
    public List<RecipientEvent> searchThreads(String text) {
        if (TextUtils.isEmpty(text)) {
            return queryThreads(MessageThreadQueries.threadsNotInBlockedQuery);
        }
        List<RecipientEvent> threads = new ArrayList<>();
        List<Long> seen = new ArrayList<>();
        for (String query : new String[]{MessageThreadQueries.threadNameFilterQuery,
                MessageThreadQueries.messageTextFilterQuery, MessageThreadQueries.attachmentFilterQuery}) {
            for (RecipientEvent thread : queryThreads(query.replace("'%%FILTERTEXT%%'", "?"), "%" + text + "%")) {
                if (!seen.contains(thread.threadId)) {
                    seen.add(thread.threadId);
                    threads.add(thread);
                }
            }
        }
        return threads;
    }

    /** The threads whose other participants are all blocked. */
    public List<RecipientEvent> getBlockedThreads() {
        return queryThreads(MessageThreadQueries.threadsInBlockedQuery);
    }

    /** The threads about a note or notebook: those in which it was shared. */
    public List<RecipientEvent> getSuggestedThreads(int contextType, String guid) {
        List<RecipientEvent> about = new ArrayList<>();
        if (TextUtils.isEmpty(guid)) {
            return about;
        }
        int type = contextType == AttachmentType.NOTEBOOK.getValue() ? MessageAttachmentType.NOTEBOOK.value : MessageAttachmentType.NOTE.value;
        List<Long> threadIds = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT DISTINCT message_thread_id FROM message_attachments WHERE guid = ? AND type = ?",
                new String[]{guid, String.valueOf(type)})) {
            while (c.moveToNext()) {
                threadIds.add(c.getLong(0));
            }
        }
        for (RecipientEvent thread : searchThreads(null)) {
            if (threadIds.contains(thread.threadId)) {
                about.add(thread);
            }
        }
        return about;
    }

    private List<RecipientEvent> queryThreads(String sql, String... args) {
        List<RecipientEvent> threads = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                RecipientEvent thread = new RecipientEvent();
                thread.threadId = c.getLong(c.getColumnIndexOrThrow("message_thread_id"));
                thread.text = c.getString(c.getColumnIndexOrThrow("message_body"));
                thread.maxMessageId = c.getLong(c.getColumnIndexOrThrow("max_message_id"));
                thread.lastReadMessageId = Math.max(c.getLong(c.getColumnIndexOrThrow("last_read_message_id")),
                        c.getLong(c.getColumnIndexOrThrow("local_last_read_message_id")));
                thread.senderId = c.getInt(c.getColumnIndexOrThrow("sender_id"));
                thread.sentAt = c.getLong(c.getColumnIndexOrThrow("sent_at"));
                thread.name = c.getString(c.getColumnIndexOrThrow("name"));
                threads.add(thread);
            }
        } catch (Exception e) {
            LOG.logError("queryThreads failed", e);
        }
        return threads;
    }

    /** The participants of the given threads (of all threads when null), by thread, the account left out. */
    public HashMap<Long, List<ThreadParticipant>> getParticipants(List<Long> threadIds) {
        HashMap<Long, List<ThreadParticipant>> byThread = new HashMap<>();
        try (Cursor c = db().rawQuery("SELECT p.message_thread_id, i.name, i.contact_id, i.contact_type, i.photo_url"
                + " FROM message_thread_participants p INNER JOIN identities i ON i.identity_id = p.participant_id"
                + " WHERE i.user_id IS NULL OR i.user_id <> ?", new String[]{String.valueOf(account.getUserId())})) {
            while (c.moveToNext()) {
                long threadId = c.getLong(0);
                if (threadIds != null && !threadIds.contains(threadId)) {
                    continue;
                }
                ThreadParticipant participant = new ThreadParticipant();
                participant.name = c.getString(1);
                participant.contactId = c.getString(2);
                participant.type = c.getInt(3);
                participant.photoUrl = c.getString(4);
                List<ThreadParticipant> list = byThread.get(threadId);
                if (list == null) {
                    list = new ArrayList<>();
                    byThread.put(threadId, list);
                }
                list.add(participant);
            }
        }
        return byThread;
    }

    public HashMap<Long, List<ThreadParticipant>> getThreadParticipants() {
        return getParticipants(null);
    }

    /** The newest thread's id, 0 without threads. */
    public long getLatestThreadId() {
        try (Cursor c = db().rawQuery("SELECT MAX(message_thread_id) FROM message_threads", null)) {
            return c.moveToFirst() ? c.getLong(0) : 0L;
        }
    }

    /** A deleted reshared note no longer shows in its thread. */
    public void onReshareMessageDeleted(long threadId) {
        db().delete("messages",
                "message_thread_id = ? AND reshare_message = 1", new String[]{String.valueOf(threadId)});
    }

    /** A message's text as it is shown, its markup turned into formatting. */
    public CharSequence formatMessageBody(String body) {
        return body == null ? "" : Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT);
    }

    /** Starts a chat sync when one is due, or always with force; returns whether one started. */
    public boolean syncIfNeeded(boolean force) {
        if (force || getLatestThreadId() == 0L) {
            MessageSyncService.syncMessages(account);
            return true;
        }
        return false;
    }

    /** Completes a note of this account about to be shared: where it is kept (shard, owner, note store). */
    public void fillShareNote(messages.Attachment note, String guid) {
        note.setGuid(guid);
        note.setUserId(account.getUserId());
        note.setShardId(account.getInfo().getShardId());
        note.setNoteStoreUrl(account.getInfo().getNoteStoreUrl());
    }

    /** Messages further apart than this start a new group under its own time pill. */
    private static final long GROUP_GAP_MS = 15 * 60 * 1000L;

    public boolean shouldStartNewGroup(MessageItem previous, MessageItem item) {
        return item.timestamp - previous.timestamp > GROUP_GAP_MS;
    }

    /** A participant's name as shown: the contact's name, else its address, else "Unknown". */
    public String getParticipantName(Context context, MessageParticipant participant) {
        if (participant != null && participant.user != null) {
            if (!TextUtils.isEmpty(participant.user.getName())) {
                return participant.user.getName();
            }
            if (!TextUtils.isEmpty(participant.user.getId())) {
                return participant.user.getId();
            }
        }
        return context.getString(R.string.unknown);
    }

    /** "You renamed the chat to …" or "Ann renamed the chat to …"; names in bold when asked. */
    public CharSequence getThreadRenamedText(Context context, String threadName, boolean me, String otherPersonName,
                                             String newName, boolean bold) {
        String who = me ? context.getString(R.string.chat_you) : name(otherPersonName, bold);
        String to = name(newName != null ? newName : threadName, bold);
        return Html.fromHtml(context.getString(R.string.chat_renamed, who, to), Html.FROM_HTML_MODE_COMPACT);
    }

    /** "Ann added you", "You removed Bob" and the like; me is the person changed, byMe who changed it. */
    public CharSequence getThreadChangeText(Context context, ChangeType changeType, boolean me, boolean byMe,
                                            String changedByName, String changeName, boolean bold) {
        String who = byMe ? context.getString(R.string.chat_you) : name(changedByName, bold);
        String whom = me ? context.getString(R.string.chat_you_object) : name(changeName, bold);
        int text = changeType == ChangeType.PARTICIPANT_REMOVED ? R.string.chat_person_removed : R.string.chat_person_added;
        return Html.fromHtml(context.getString(text, who, whom), Html.FROM_HTML_MODE_COMPACT);
    }

    private static String name(String name, boolean bold) {
        String text = TextUtils.htmlEncode(name == null ? "" : name);
        return bold ? "<b>" + text + "</b>" : text;
    }

    /** Opens a note shared in a chat on the main thread; false when there is no screen to open it from. */
    public boolean viewSharedNote(EvernoteFragment fragment, Handler handler, LinkUtils.SingleNoteShare share,
                                  long messageThreadId, boolean inTaskIgnoreDuplicates) {
        Intent intent = new Intent(Evernote.getAppContext(), NoteListIntents.noteActivityClass()).putExtra("GUID", share.noteGuid);
        if (inTaskIgnoreDuplicates) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return open(fragment, handler, intent);
    }

    /** Opens the notes of a notebook shared in a chat on the main thread. */
    public boolean viewSharedNotebook(EvernoteFragment fragment, Handler handler, RotationServiceConnector notebook,
                                      long messageThreadId) {
        return open(fragment, handler, NoteListIntents.createAllNotesIntent(Evernote.getAppContext())
                .putExtra("NOTEBOOK_GUID", notebook.getGuid()));
    }

    private boolean open(final EvernoteFragment fragment, Handler handler, final Intent intent) {
        if (fragment == null || handler == null) {
            return false;
        }
        Global.accountManager().addAccountToIntent(intent, account);
        return handler.post(() -> {
            if (fragment.isAttachedToActivity()) {
                fragment.startActivity(intent);
            }
        });
    }

    /** Leaves a thread: its rows go from the account's database and the server is told by the next sync. */
    public static class DeleteThreadTask extends AsyncTask<Void, Void, Boolean> {
        private final Activity activity;
        private final Account account;
        private final long threadId;
        private final boolean linked;

        public DeleteThreadTask(Activity activity, Account account, long threadId, boolean linked) {
            this.activity = activity;
            this.account = account;
            this.threadId = threadId;
            this.linked = linked;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            SQLiteDatabase db = forAccount(account).db();
            String[] args = {String.valueOf(threadId)};
            db.beginTransaction();
            try {
                for (String table : new String[]{"messages", "message_attachments", "message_thread_participants",
                        "message_thread_changes", "message_threads"}) {
                    db.delete(table, "message_thread_id = ?", args);
                }
                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                LOG.logError("DeleteThreadTask failed for " + threadId + (linked ? " (linked)" : ""), e);
                return false;
            } finally {
                db.endTransaction();
            }
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            if (deleted) {
                MessageSyncService.syncMessages(account);
            }
        }
    }
}
