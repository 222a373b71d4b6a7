package com.evernote.note.composer;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.QuickSaveFragment;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.obnevio.mindmap.MindMapFragment;

import content.ContentClasses;

import intents.NoteListIntents;

/**
 * The screen of the note editor. Its fragment is the editor the app uses: the common (web) editor,
 * or the native one.
 */
public class NewNoteActivity extends EvernoteFragmentActivity {

    @Override
    protected EvernoteFragment createFragment() {
        // Another app's note request that needs no editor (the public note actions, an ENEX file) is saved at once.
        String action = String.valueOf(getIntent().getAction());
        if ("application/enex".equals(getIntent().getType()) || action.matches("com\\.obnevio\\.action\\.(UPDATE_NOTE|SWAP_RESOURCE|DELETE_NOTE)")
                || "com.obnevio.action.CREATE_NEW_NOTE".equals(action) && getCallingActivity() != null) {
            return new QuickSaveFragment();
        }
        if (ContentClasses.fromIntent(getIntent()) == ContentClasses.MIND_MAP) {
            return new MindMapFragment();
        }
        return NoteListIntents.isCommonEditorEnabled() ? new CeNoteFragment() : new NativeEditorNoteFragment();
    }
}
