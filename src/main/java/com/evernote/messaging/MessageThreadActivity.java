package com.evernote.messaging;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/** Work chat on its own screen: the chats, opened on the thread or the new chat that its intent names. */
public class MessageThreadActivity extends EvernoteFragmentActivity {

    @Override
    protected EvernoteFragment createFragment() {
        return new MessageThreadListFragment();
    }
}
