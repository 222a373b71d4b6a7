/*
 * Button handler for the new-note tutorial dialog. It marks formatting as highlighted, shows the
 * mask, starts the help action registered for CREATE_LIST_FOR_TOMORROW if one exists, and removes
 * dialog 3405.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.Tutorial;
import com.evernote.help.TutorialDialog;

class NewNoteTutorialClickListener extends TutorialDialog.DialogButtonListener {
    final NewNoteFragment<?> fragment;

    NewNoteTutorialClickListener(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.formattingHighlighted = true;
        Tutorial.HelpAction helpAction = this.fragment.helpActions.get(Tutorial.HelpTarget.CREATE_LIST_FOR_TOMORROW);
        this.fragment.setMaskVisibility(true);
        // A missing help action is tolerated: the mask is still shown and the dialog is still
        // removed.
        if (helpAction != null) {
            helpAction.start();
        }
        this.fragment.betterRemoveDialog(3405);
    }
}
