package com.evernote.ui.workspace.detail.pager;

import android.content.Intent;

import com.evernote.ui.EvernoteFragment;

/**
 * A workspace's screen as a pane of the tablet shell, for the intent that names the workspace.
 */
public class WorkspacePagerFragment extends EvernoteFragment {
    /** Shows the workspace of the intent: its extras become the fragment's arguments. */
    public static void applyIntent(WorkspacePagerFragment fragment, Intent intent) {
        fragment.setFragmentIntent(intent);
        fragment.setArguments(intent.getExtras());
    }
}
