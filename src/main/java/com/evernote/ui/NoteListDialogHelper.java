/*
 * Static helpers for the note list's dialogs. showNoteListDialog looks up each note's title on the
 * calling thread and shows the titles as rows. Listener checks a tag name on each edit: an empty
 * name is reported at once, and any other name starts a background lookup whose answer comes back
 * to the text field's thread. NameCheckState holds where that answer shows.
 * ExpungeNoteDialogFragment keeps its count, kind and guids in its arguments, so a recreated
 * dialog is rebuilt from them. On confirm it deletes the notes one by one on a new thread.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The note list's dialogs: the notes given, checking a tag's new name as it is typed, and
 * deleting notes for good.
 */
public final class NoteListDialogHelper {

    /** A tag's name holds no comma: commas part the tags of a note. */
    public static final InputFilter tagNameFilter = (source, start, end, dest, dstart, dend) -> {
        // Only the inserted span source[start, end) is checked. Returning null keeps the input as
        // typed; otherwise the same span without commas replaces it. For example, pasting "a,b"
        // inserts "ab", and typing "x" returns null.
        String text = source.subSequence(start, end).toString();
        return text.indexOf(',') < 0 ? null : text.replace(",", "");
    };

    /**
     * Only static members, so no instance is ever made.
     */
    private NoteListDialogHelper() {
    }

    /** A dialog listing the titles of the given notes. */
    public static void showNoteListDialog(EvernoteFragment fragment, List<String> noteGuids, boolean linked) {
        // There is one title per guid, in the order of noteGuids, so a repeated guid gives a
        // repeated row. The linked flag selects how each title is looked up.
        List<String> titles = new ArrayList<>();
        for (String guid : noteGuids) {
            titles.add(fragment.getAccount().getUiHelper().getNoteTitle(guid, linked));
        }
        // No listener is given for the rows or for OK, so the dialog only shows the titles.
        new AlertDialog.Builder(fragment.getActivity())
                .setItems(titles.toArray(new String[0]), null)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** Where a name check shows its result: the error line and the dialog's OK button. */
    static class NameCheckState {
        /**
         * The weak reference lets the fragment be collected while a check is pending. Once it is
         * cleared, afterTextChanged returns before it does any work.
         */
        final WeakReference<EvernoteFragment> fragmentRef;
        final TextView errorView;
        /**
         * The constructor leaves this unset. afterTextChanged copies Listener.button into it on
         * every edit, so it follows whatever button the listener holds at that moment.
         */
        Button okButton;

        NameCheckState(EvernoteFragment fragment, TextView errorView) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.errorView = errorView;
        }
    }

    /**
     * Checks a tag's name as it is typed: an empty name, or one that another tag has, shows why
     * and keeps OK off.
     */
    static class Listener implements TextWatcher {
        final NameCheckState state;
        final String tagGuid;
        final EditText textField;
        Button button;
        /**
         * Numbers each edit on the text field. A lookup's answer is shown only if its number is
         * still the latest. For example, typing "ab" then "abc" gives checks 1 and 2; if lookup 1
         * finishes after check 2 began, 1 != 2 and its answer is dropped.
         */
        int checkCount;

        Listener(EvernoteFragment fragment, String tagGuid, EditText textField, TextView errorView) {
            this.state = new NameCheckState(fragment, errorView);
            this.tagGuid = tagGuid;
            this.textField = textField;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming makes "   " count as empty and checks " work " as "work".
            final String name = s.toString().trim();
            // The count goes up before the fragment check and the empty check. So even an edit
            // that starts no lookup makes older pending answers stale.
            final int check = ++checkCount;
            final EvernoteFragment fragment = state.fragmentRef.get();
            state.okButton = button;
            if (fragment == null) {
                return;
            }
            if (name.isEmpty()) {
                // An empty name is reported at once on this thread, with no lookup.
                new SetTextRunnable(state, fragment.getString(R.string.tag_name_empty)).run();
                return;
            }
            final Account account = fragment.getAccount();
            // The account and the message are read here, while the fragment is known to be alive.
            // The worker thread then never touches the fragment.
            final String existsError = fragment.getString(R.string.tag_name_exists);
            // Every non-empty edit starts its own thread, so lookups can overlap and finish in any
            // order; checkCount decides which answer wins.
            new Thread(() -> {
                boolean exists;
                try {
                    exists = account.getWorkspaceProvider().tagNameExists(name, false);
                } catch (Exception e) {
                    exists = false;
                }
                // error is null when the name is free, and that null is handed to SetTextRunnable.
                String error = exists ? existsError : null;
                // Posting to the text field brings the answer back to the thread that runs the
                // view's callbacks. checkCount is compared there, with the value the latest edit
                // left.
                textField.post(() -> {
                    if (check == checkCount) {
                        new SetTextRunnable(state, error).run();
                    }
                });
            }).start();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /** Asks before deleting the notes, personal or linked, for good; then deletes them from the account. */
    public static class ExpungeNoteDialogFragment extends DialogFragment {

        /**
         * The count is stored apart from the guids, and the message shows both. The guids are
         * copied into an ArrayList, which is the list type a Bundle takes.
         */
        public static ExpungeNoteDialogFragment newInstance(int noteCount, boolean personal, List<String> noteGuids, boolean forceExpunge) {
            Bundle args = new Bundle();
            args.putInt("count", noteCount);
            args.putBoolean("personal", personal);
            args.putStringArrayList("guids", new ArrayList<>(noteGuids));
            ExpungeNoteDialogFragment fragment = new ExpungeNoteDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Everything is read from the arguments, so a dialog recreated after a configuration
            // change shows the same notes.
            final List<String> guids = requireArguments().getStringArrayList("guids");
            final boolean personal = requireArguments().getBoolean("personal");
            // The account is whichever one the account manager returns when the dialog is built,
            // not one passed in.
            final Account account = Global.accountManager().getAccount();
            // The message's format gets the number of guids first, then the stored count.
            return new AlertDialog.Builder(requireActivity())
                    .setMessage(getString(R.string.expunge_notes_confirm, guids.size(), requireArguments().getInt("count")))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.delete, (dialog, which) -> new Thread(() -> {
                        for (String guid : guids) {
                            // personal picks the notes URI for every guid, otherwise the linked
                            // notes URI.
                            account.getUiHelper().deleteNote(guid, personal ? ProviderUris.Notes.notesUri : ProviderUris.LinkedNotes.linkedNotesUri);
                        }
                    }).start())
                    .create();
        }
    }
}
