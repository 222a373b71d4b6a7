package com.evernote.messaging;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.evernote.messaging.ui.RecipientField;
import com.evernote.ui.EvernoteFragment;

import java.util.ArrayList;
import java.util.List;

import attachment.AttachmentType;
import messages.Message;

/**
 * A chat: the messages of the thread that its intent names (EXTRA_THREAD_ID). Without a thread it
 * offers the account's recent threads and the threads about the attached note or notebook
 * (attachmentGuid of attachmentType, else fallbackGuid's people), which SuggestedChatsUpdater reads
 * off the main thread.
 */
public class MessageThreadChatFragment extends MessageThreadListFragment {
    protected Context context;
    protected RecipientField recipientField;
    protected String attachmentGuid;
    protected AttachmentType attachmentType;
    protected String fallbackGuid;
    protected List<RecipientEvent> recentRecipients;
    protected List<RecipientEvent> suggestedRecipients;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /** Reads the thread's messages, oldest first, off the main thread, grouped as MessageUtil groups them. */
    @Override
    protected void reloadThreads(boolean refresh) {
        final long threadId = mActivity.getIntent().getLongExtra("EXTRA_THREAD_ID", 0L);
        if (threadId == 0L) {
            super.reloadThreads(refresh);
            return;
        }
        new Thread(() -> {
            final List<MessageGroup> groups = new ArrayList<>();
            MessageItem previous = null;
            try (Cursor cursor = getAccount().getDatabaseHelper().getReadableDatabase().rawQuery(
                    "SELECT message_id, sender_id, sent_at, message_body FROM messages WHERE message_thread_id=? ORDER BY sent_at",
                    new String[] {String.valueOf(threadId)})) {
                while (cursor.moveToNext()) {
                    Message message = new Message();
                    message.setId(cursor.getLong(0));
                    message.setMessageThreadId(threadId);
                    message.setSenderId(cursor.getInt(1));
                    message.setSentAt(cursor.getLong(2));
                    message.setBody(cursor.getString(3));
                    MessageItem item = new MessageItem(message);
                    if (previous == null || getAccount().getMessageUtil().shouldStartNewGroup(previous, item)) {
                        groups.add(new MessageGroup(item.timestamp));
                    }
                    groups.get(groups.size() - 1).messageItems.add(item);
                    previous = item;
                }
            } catch (java.io.IOException e) {
                logger.logError("reloadThreads - the messages can't be read", e);
            }
            mActivity.runOnUiThread(() -> {
                if (isAttachedToActivity()) {
                    listView.setAdapter(new MessageThreadAdapter(this, context, null, groups, null, null, null, false, null));
                }
            });
        }).start();
    }

    /** Reads the thread and its suggestions again, off the main thread. */
    public void refreshList() {
        new Thread(new SuggestedChatsUpdater(this)).start();
    }

    /** Reads the messages again after one was deleted. */
    public void reloadMessages(boolean scrollToEnd) {
        refreshList();
    }

    /** Shows the suggestions read last. */
    public void refreshSuggestions() {
        if (threadAdapters != null) {
            threadAdapters.notifyDataSetChanged();
        }
    }

    /** The fragment that opens the notes and notebooks of the chat. */
    public EvernoteFragment getHostFragment() {
        return this;
    }
}
