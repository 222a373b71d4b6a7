package com.evernote.note.composer;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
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
        if (ContentClasses.fromIntent(getIntent()) == ContentClasses.MIND_MAP) {
            return new MindMapFragment();
        }
        return NoteListIntents.isCommonEditorEnabled() ? new CeNoteFragment() : new NativeEditorNoteFragment();
    }
}
