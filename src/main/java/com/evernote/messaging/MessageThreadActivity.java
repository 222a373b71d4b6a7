package com.evernote.messaging;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * Work chat on its own screen: the chats, or the thread that its intent names (EXTRA_THREAD_ID),
 * or that thread's info when EXTRA_SHOW_INFO is set.
 */
public class MessageThreadActivity extends EvernoteFragmentActivity {

    @Override
    protected EvernoteFragment createFragment() {
        long threadId = getIntent().getLongExtra("EXTRA_THREAD_ID", 0L);
        if (getIntent().getBooleanExtra("EXTRA_SHOW_INFO", false)) {
            MessageThreadInfoFragment info = new MessageThreadInfoFragment();
            Bundle args = new Bundle();
            args.putLong("ExtraThreadId", threadId);
            info.setArguments(args);
            return info;
        }
        return threadId != 0L ? new MessageThreadChatFragment() : new MessageThreadListFragment();
    }
}
