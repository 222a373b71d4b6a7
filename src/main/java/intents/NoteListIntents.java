package intents;

import android.content.Context;
import android.content.Intent;

import app.editor.Editor;

import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.phone.NewPhoneMainActivity;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.DeviceUtils;

/**
 * Intents for the drawer shell's lists, which pick the list by FRAGMENT_ID (2100 the note list, 75
 * the notebooks, 3675 the public notebooks), and the activity that shows a note.
 */
public final class NoteListIntents {
    private NoteListIntents() {
    }

    /** Notes open in the common editor when the default editor is one of its kind. */
    public static boolean isCommonEditorEnabled() {
        return Editor.Companion.getDefaultEditor().isCe();
    }

    /** Linked notes are not merged into the note lists of this version. */
    public static boolean isEnabled() {
        return false;
    }

    public static Class<?> noteActivityClass() {
        return NewNoteActivity.class;
    }

    public static Intent createAllNotesIntent(Context context) {
        return mainIntent(context, 2100);
    }

    public static Intent createNotebooksIntent(Context context) {
        return mainIntent(context, 75);
    }

    public static Intent createPublicNotebookIntent(Context context) {
        return mainIntent(context, 3675);
    }

    /** The drawer shell that reads FRAGMENT_ID: the tablet's on a tablet, else the phone's. */
    public static Class<?> listActivityClass(Context context) {
        return DeviceUtils.isTablet(context) ? TabletMainActivity.class : NewPhoneMainActivity.class;
    }

    private static Intent mainIntent(Context context, int fragmentId) {
        return new Intent(context, listActivityClass(context)).putExtra("FRAGMENT_ID", fragmentId);
    }
}
