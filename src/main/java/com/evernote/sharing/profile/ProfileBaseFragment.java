package com.evernote.sharing.profile;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.EvernoteFragment;

import java.util.HashMap;

import component.ComponentRegistry;

/**
 * A page of the collaboration-space sharing screen, for the note or notebook named in its
 * arguments (the same extras as the sharing screen's).
 */
public class ProfileBaseFragment extends EvernoteFragment {

    /** Spacing of the list's first timestamp row. */
    public static class ViewConfig {
        public int paddingTop;
    }

    /** The privilege picked for each contact row, by position. */
    public static class SelectionState {
        public final HashMap<Integer, Integer> selections = new HashMap<>();
    }

    protected String noteGuid;
    protected String noteTitle;
    protected String notebookGuid;
    protected String sharedGuid;
    protected PluralFormatter pluralsFormatter;
    protected SelectionState selectionState = new SelectionState();
    protected ViewConfig firstTimestampPaddingTop;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluralsFormatter = ComponentRegistry.INSTANCE.get(this, PluralFormatterProvider.class).getPluralFormatter();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        noteGuid = args.getString("ExtraAttachmentGuid");
        noteTitle = args.getString("ExtraAttachmentTitle");
        notebookGuid = args.getString("EXTRA_NOTEBOOK_GUID");
        sharedGuid = args.getString("ExtraAttachmentLinkedNBGuid", notebookGuid);
    }
}
