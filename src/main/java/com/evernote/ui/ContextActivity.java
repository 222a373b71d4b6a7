package com.evernote.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.obnevio.lightnote.R;

/**
 * Stand-in: the Context of a note (related notes and articles from the service's partners) comes
 * from a service this build doesn't have, so the screen says that there is none. Opened from the
 * note with EXTRA_GUID, EXTRA_IS_LINKED, EXTRA_IS_BUSINESS and EXTRA_IS_DELETED.
 */
public class ContextActivity extends BetterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.context_unavailable);
        setContentView(text);
    }
}
