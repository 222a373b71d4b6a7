/*
 * Saves the quick-note configuration and then finishes the activity, so the save happens before
 * the screen closes.
 */
package com.evernote.ui;

import android.view.View;

class QuickNoteConfigClickListener implements View.OnClickListener {

    final QuickNoteConfigActivity configActivity;

    QuickNoteConfigClickListener(QuickNoteConfigActivity quickNoteConfigActivity) {
        this.configActivity = quickNoteConfigActivity;
    }

    public void onClick(View v) {
        this.configActivity.saveConfig();
        this.configActivity.finish();
    }
}
