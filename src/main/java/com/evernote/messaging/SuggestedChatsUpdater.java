/*
 * Fills a chat fragment's suggestion lists, then updates its adapters on the UI thread. The first
 * part reads recent threads and, when an attachment guid is set, mixes in threads suggested for
 * that attachment. It loads participants only if the suggestions adapter doesn't exist yet. The
 * posted part creates or refreshes the suggested-chats adapter, and for a notebook attachment or a
 * fallback guid with fewer than five suggestions, the suggested-people adapter. It writes the
 * fragment's fields directly, replacing recentRecipients on every run.
 */
package com.evernote.messaging;

import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class SuggestedChatsUpdater implements Runnable {
    final MessageThreadChatFragment fragment;

    SuggestedChatsUpdater(MessageThreadChatFragment messageThreadChatFragment) {
        this.fragment = messageThreadChatFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Recent threads come from searchThreads with an empty filter; the result must be
        // non-null, since its iterator and size are used below.
        this.fragment.recentRecipients = this.fragment.getAccount().getMessageUtil().searchThreads("");
        if (this.fragment.recipientField != null) {
            this.fragment.recipientField.setSuggestions(this.fragment.recentRecipients);
        }
        if (this.fragment.attachmentGuid != null) {
            this.fragment.suggestedRecipients = this.fragment.getAccount().getMessageUtil().getSuggestedThreads(this.fragment.attachmentType.getValue(), this.fragment.attachmentGuid);
            if (this.fragment.suggestedRecipients != null) {
                // Attachment suggestions are capped at 3, leaving at least 2 of the 5 slots for
                // recent threads.
                if (this.fragment.suggestedRecipients.size() > 3) {
                    MessageThreadChatFragment messageThreadChatFragment = this.fragment;
                    messageThreadChatFragment.suggestedRecipients = messageThreadChatFragment.suggestedRecipients.subList(0, 3);
                }
                // Fill up with recent threads that are not suggested yet
                ListIterator<RecipientEvent> recentIterator = this.fragment.recentRecipients.listIterator();
                // Tops the list up to 5 with recent threads not already present, compared by
                // threadId. With 3 suggested and recent [A, B, C], where B is already suggested, A
                // and C are added, for 5.
                while (recentIterator.hasNext() && this.fragment.suggestedRecipients.size() < 5) {
                    RecipientEvent recent = recentIterator.next();
                    boolean found = false;
                    Iterator<RecipientEvent> suggestedIterator = this.fragment.suggestedRecipients.iterator();
                    while (true) {
                        if (!suggestedIterator.hasNext()) {
                            break;
                        } else if (suggestedIterator.next().threadId == recent.threadId) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        this.fragment.suggestedRecipients.add(recent);
                    }
                }
            }
        }
        // Still null when there is no attachment guid or no attachment suggestions were returned.
        // The first 5 recent threads are then used, so 8 recent give 5 and 3 recent give all 3.
        if (this.fragment.suggestedRecipients == null) {
            if (this.fragment.recentRecipients.size() > 5) {
                this.fragment.suggestedRecipients = this.fragment.recentRecipients.subList(0, 5);
            } else {
                this.fragment.suggestedRecipients = this.fragment.recentRecipients;
            }
        }
        HashMap<Long, List<ThreadParticipant>> participantsByThread = null;
        // Participants are fetched only for the first build of the adapter; later runs only update
        // its data.
        if (this.fragment.suggestedChatsAdapter == null && this.fragment.suggestedRecipients != null) {
            ArrayList<Long> threadIds = new ArrayList<>(this.fragment.suggestedRecipients.size());
            for (RecipientEvent recipientEvent : this.fragment.suggestedRecipients) {
                threadIds.add(Long.valueOf(recipientEvent.threadId));
            }
            participantsByThread = this.fragment.getAccount().getMessageUtil().getParticipants(threadIds);
        }
        this.fragment.getAccount().getMessaging().refreshCache();
        // A final copy for the anonymous class; it is null when the adapter already existed.
        final HashMap<Long, List<ThreadParticipant>> threadParticipants = participantsByThread;
        this.fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // The fragment may have been detached before this posted block runs; in that case
                // nothing is touched.
                if (!SuggestedChatsUpdater.this.fragment.isAttachedToActivity()) {
                    return;
                }
                if (SuggestedChatsUpdater.this.fragment.suggestedChatsAdapter == null) {
                    SuggestedChatsUpdater.this.fragment.suggestedChatsAdapter = new MessageThreadListAdapter(SuggestedChatsUpdater.this.fragment.context, SuggestedChatsUpdater.this.fragment.getAccount(), SuggestedChatsUpdater.this.fragment.suggestedRecipients, SuggestedChatsUpdater.this.fragment.getHostActivity().getResources().getString(R.string.suggested_chats));
                    SuggestedChatsUpdater.this.fragment.suggestedChatsAdapter.setParticipants(threadParticipants);
                    // Index 0 places suggested chats before the other thread adapters, and the
                    // people adapter goes in at index 1.
                    SuggestedChatsUpdater.this.fragment.threadAdapters.addAdapter(0, "SUGGESTED_THREADS_ADAPTER", SuggestedChatsUpdater.this.fragment.suggestedChatsAdapter);
                } else {
                    SuggestedChatsUpdater.this.fragment.suggestedChatsAdapter.updateData(SuggestedChatsUpdater.this.fragment.suggestedRecipients, false, true);
                }
                if (SuggestedChatsUpdater.this.fragment.attachmentType == attachment.AttachmentType.NOTEBOOK || SuggestedChatsUpdater.this.fragment.fallbackGuid != null) {
                    // People suggestions appear only when there are fewer than 5 chat suggestions.
                    if (SuggestedChatsUpdater.this.fragment.suggestedRecipients == null || SuggestedChatsUpdater.this.fragment.suggestedRecipients.size() < 5) {
                        if (SuggestedChatsUpdater.this.fragment.suggestedPeopleAdapter == null) {
                            SuggestedChatsUpdater.this.fragment.suggestedPeopleAdapter = new MessageThreadListFragment.SuggestedPeopleAdapter(SuggestedChatsUpdater.this.fragment.getHostActivity());
                            SuggestedChatsUpdater.this.fragment.threadAdapters.addAdapter(1, "SUGGESTED_PEOPLE_ADAPTER", SuggestedChatsUpdater.this.fragment.suggestedPeopleAdapter);
                        }
                        // The attachment guid takes priority over fallbackGuid.
                        SuggestedChatsUpdater.this.fragment.suggestedPeopleAdapter.loadSuggestions(SuggestedChatsUpdater.this.fragment.attachmentGuid != null ? SuggestedChatsUpdater.this.fragment.attachmentGuid : SuggestedChatsUpdater.this.fragment.fallbackGuid);
                    }
                }
                SuggestedChatsUpdater.this.fragment.refreshSuggestions();
            }
        });
    }
}
