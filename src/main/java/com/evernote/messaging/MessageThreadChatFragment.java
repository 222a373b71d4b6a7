package com.evernote.messaging;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.messaging.ui.RecipientField;
import com.evernote.ui.EvernoteFragment;

import java.util.List;

import attachment.AttachmentType;

/**
 * A chat: above its messages it offers the account's recent threads and the threads about the
 * attached note or notebook (attachmentGuid of attachmentType, else fallbackGuid's people), which
 * SuggestedChatsUpdater reads off the main thread.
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
