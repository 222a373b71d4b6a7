/*
 * Tutorial dialog button for the new-note fragment: it removes dialog 3412, then marks formatting
 * as highlighted.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.TutorialDialog;

class NewNoteConfirmClickListener extends TutorialDialog.DialogButtonListener {

	final NewNoteFragment fragment;
	
	NewNoteConfirmClickListener(NewNoteFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.betterRemoveDialog(3412);
		fragment.formattingHighlighted = true;
	}
}
