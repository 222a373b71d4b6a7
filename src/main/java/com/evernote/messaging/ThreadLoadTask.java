/*
 * Runs on the fragment's single load executor to gather the list data. It refreshes messaging,
 * searches threads for the current query, loads blocked threads, and loads participants and
 * suggested threads when needed, writing each result straight into the fragment's fields. It then
 * posts a UiUpdateTask to the UI thread with the participants map, which is null when participants
 * were not fetched or the fetch failed.
 */
package com.evernote.messaging;

import android.text.TextUtils;

import com.evernote.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class ThreadLoadTask implements Runnable {
    final MessageThreadListFragment fragment;
    final boolean refresh;

    ThreadLoadTask(MessageThreadListFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        // The cache is refreshed and made ready before any query runs, so the searches read
        // current data.
        fragment.getAccount().getMessaging().refreshCache();
        fragment.getAccount().getMessaging().ensureReady();
        fragment.threads = fragment.getAccount().getMessageUtil().searchThreads(fragment.searchText);
        if (!CollectionUtils.isEmptyCollection(fragment.threads) && fragment.getAccount().isRestricted()) {
            //drop threads whose text says the feature is not supported in this version
            Iterator<RecipientEvent> iterator = fragment.threads.iterator();
            while (iterator.hasNext()) {
                RecipientEvent event = iterator.next();
                if (event == null) {
                    continue;
                }
                //"当前版本不支持此功能"
                if (!TextUtils.isEmpty(event.text) && event.text.contains("当前版本不支持此功能")) {
                    iterator.remove();
                }
            }
        }
        // Blocked threads appear only when the feature is on and no search is active. Otherwise an
        // empty list is used.
        fragment.blockedThreads = fragment.getAccount().getMessaging().isBlockedChatsEnabled() && TextUtils.isEmpty(fragment.searchText) ? fragment.getAccount().getMessageUtil().getBlockedThreads() : new ArrayList<RecipientEvent>();
        HashMap<Long, List<ThreadParticipant>> participants = null;
        //only update participants for all threads when allChatsAdapter is not yet set, or explicit refresh is requested
        if (fragment.allChatsAdapter == null || refresh) {
            try {
                participants = fragment.getAccount().getMessageUtil().getThreadParticipants();
            } catch (Exception e) {
                MessageThreadListFragment.logger.logError("Failed to get thread participants:", e);
            }
        }
        // With a search, or outside a note context, suggestedThreads is left as it was.
        if (fragment.isNoteContext && TextUtils.isEmpty(fragment.searchText)) {
            fragment.suggestedThreads = fragment.getAccount().getMessageUtil().getSuggestedThreads(fragment.contextType, fragment.noteGuid);
        }

        fragment.mActivity.runOnUiThread(new UiUpdateTask(this, participants));
    }
}
