/*
 * Turns a NewNoteFragment into a new to-do note. After checking that the fragment is attached and
 * its editor views exist, it switches the editor to the keyboard state. It then titles the note
 * with tomorrow's date, fills the composer with one empty to-do, and shows the soft keyboard on
 * the focused field.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.EditText;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.lightnote.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

class NewChecklistRunnable implements Runnable {
    final NewNoteFragment owner;

    NewChecklistRunnable(NewNoteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.isAttachedToActivity()) {
            return;
        }

        // A null checkboxButton means the editor views are not set up yet, so nothing is changed.
        if (owner.richTextEditor.checkboxButton == null) {
            NewNoteFragment.LOG.error("show() views not initialized, bailing", null);
            return;
        }

        owner.richTextEditor.onKeyboardChanged(true);

        // The title and body are set only when a draft exists, since setRichText reads the draft's
        // meta info.
        if (owner.draft != null) {
            owner.getTitleEdit().setText(String.format(((EvernoteFragmentActivity) owner.mActivity).getString(R.string.todo_for_date),
                    DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)))));

            String note = RichTextComposer.wrapContent("<div><en-todo/></div>");
            NewNoteFragment.LOG.debug("startNewChecklist(): setRichText", null);
            owner.composer.setRichText(note, null, owner.draft.getMetaInfo(), null);
            owner.composer.finishInkEditor();

            // Show the keyboard.
            View mFoundView = owner.composer.findFocus();

            try {
                // A keyboard failure is only logged, so the checklist content stays in place even
                // if the keyboard does not open.
                if ((null != mFoundView) && (mFoundView instanceof EditText)) {
                    NetworkUtils.showSoftKeyboard((EditText) (mFoundView), 50);
                }
            } catch (Exception e) {
                NewNoteFragment.LOG.error("Failed to show the keyboard", e);
            }
        }
    }
}
