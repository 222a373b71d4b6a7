/*
 * Routes an incoming view request to a matching screen and then closes itself. If the action
 * matches and there is a data string, one starting with "tag:" or "notebook:" reuses the same
 * intent to open the drawer note list. Any other data string is treated as a note guid and opens
 * the note screen. Every other intent is forwarded to the standalone note list.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;

import app.log.AppLogger;
import intents.NoteListIntents;

import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.tablet.NoteListAloneActivity;
import com.evernote.util.AccountHelper;

public class GoogleSearchResultRedirectActivity extends ENActivity {

    protected static final AppLogger LOG = AppLogger.forClass(GoogleSearchResultRedirectActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null && "com.evernote.intent.action.VIEW".equals(intent.getAction())
                && intent.getDataString() != null) {
            String guid = intent.getDataString();

            // Only these two prefixes lead to a list. For example, "tag:abc" opens the note list,
            // while "abc123" is treated as a note guid.
            if (guid.startsWith("tag:") || guid.startsWith("notebook:")) {
                // if this is a tag or notebook, just go to the tag's or notebook's note list
                intent.setClass(this, DrawerNoteListActivity.class);
                startActivity(intent);
            } else {
                // not a tag or notebook, send user directly to the note
                String userQuery = intent.getStringExtra("user_query");
                // A fresh intent is built so the incoming action and data do not carry over to the
                // note screen. Only the guid and the optional query are copied.
                intent = new Intent("com.obnevio.action.DUMMY_ACTION");
                intent.putExtra("guid", guid);
                intent.setClass(this, NoteListIntents.noteActivityClass());
                if (userQuery != null) {
                    // The query gets a trailing "*", so "cat" becomes "cat*".
                    intent.putExtra("EXTRA_KEY", userQuery + "*");
                }

                startActivity(intent);
            }
            // Finishing after the start keeps this redirect screen off the back stack.
            finish();
        } else {
            // unrecognized intent; fall back to the note list
            LOG.logDebug("EvernoteSearchActivity intent to fallback", null);
            intent.setClass(this, NoteListAloneActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Account state is refreshed each time the activity returns to the foreground.
        AccountHelper.getInstance().refresh(getAccount());
    }
}
