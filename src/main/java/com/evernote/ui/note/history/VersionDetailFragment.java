package com.evernote.ui.note.history;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragment;

/**
 * A past version of a note, read only: its ENML content comes in the arguments under
 * EXTRA_VERSION_CONTENT. A note header in this fragment marks the note as a history note.
 */
public class VersionDetailFragment extends EvernoteFragment {
    public static final String EXTRA_VERSION_CONTENT = "EXTRA_VERSION_CONTENT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView content = new TextView(inflater.getContext());
        Bundle args = getArguments();
        String enml = args == null ? null : args.getString(EXTRA_VERSION_CONTENT);
        content.setText(enml == null ? "" : Html.fromHtml(enml, Html.FROM_HTML_MODE_COMPACT));
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(content);
        return scroll;
    }
}
