/*
 * Its run only posts work to the fragment's handler. That work sets the fd_save_txt string as the
 * composer's plain text, logs any failure instead of rethrowing it, and records an analytics show
 * event. It then posts one more task that opens the activity's options menu. Because of that
 * second post, the menu opens in a later handler pass, after the text has been set.
 */
package com.evernote.ui;

import com.obnevio.lightnote.R;

import com.evernote.client.tracker.AnalyticsTracker;

class SaveNoteContentThread extends Thread {
    final NewNoteFragment fragment;

    SaveNoteContentThread(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    public void run() {
        this.fragment.mHandler.post(new Runnable() {
            public void run() {
                String string = SaveNoteContentThread.this.fragment.appContext.getString(R.string.fd_save_txt);
                try {
                    SaveNoteContentThread.this.fragment.composer.setSimpleText(string);
                } catch (Exception e) {
                    NewNoteFragment.LOG.logError("Unable to set note content", e);
                }
                AnalyticsTracker.trackEventWithValue("internal_android_show", SaveNoteContentThread.this.fragment.getGaScreenName(), "/FDSaveNContinue", 0L);
                SaveNoteContentThread.this.fragment.mHandler.post(new Runnable() {
                    public void run() {
                        ((EvernoteFragmentActivity) SaveNoteContentThread.this.fragment.mActivity).openOptionsMenu();
                    }
                });
            }
        });
    }
}
