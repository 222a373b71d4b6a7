package com.evernote.messages;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/** The "explore the app" page on its own screen. */
public class ExploreEvernoteActivity extends EvernoteFragmentActivity {

    @Override
    protected EvernoteFragment createFragment() {
        return new ExploreEvernoteFragment();
    }
}
