package com.evernote.note.composer;

import android.content.Intent;

import androidx.annotation.NonNull;

import app.log.AppLogger;

import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNoteFragment;

/**
 * Keeps a single task. A new intent either restarts the activity or goes to the existing note
 * fragment.
 */
public class NewNoteAloneSingleTaskActivity extends NewNoteAloneActivity {

    /**
     * Set when the active account switches, and cleared in onResume, after a new intent that
     * brings the activity back to front has read it. It only tracks switches since the activity
     * last came to the front.
     */
    private boolean accountChanged;

    static {
        AppLogger.forClass(NewNoteAloneSingleTaskActivity.class);
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account account) {
        accountChanged = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Restart with the new intent when the account changed or the note fragment cannot take it over
        if (accountChanged) {
            finish();
            startActivity(intent);
        } else {
            // With no fragment attached, the new intent is dropped and nothing restarts.
            if (mMainFragment != null) {
                if (mMainFragment instanceof NewNoteFragment
                        && (((NewNoteFragment) mMainFragment).shouldReopen()
                        || ((NewNoteFragment) mMainFragment).isNoteChanged(intent))) {

                    finish();
                    startActivity(intent);
                } else {
                    mMainFragment.handleNewIntent(intent);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        accountChanged = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
