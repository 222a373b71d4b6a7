package com.evernote.ui.pinlock;

import com.evernote.ui.EvernoteFragmentActivity;

/**
 * A screen the pin lock may cover.
 */
public class LockableActivity extends EvernoteFragmentActivity {
    @Override
    public boolean isPinLockable() {
        return true;
    }
}
