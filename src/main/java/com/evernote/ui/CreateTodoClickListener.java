package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.Tutorial;
import com.evernote.help.TutorialDialog;

/**
 * To-do tutorial button: advances the step and closes dialog 3406.
 */
class CreateTodoClickListener extends TutorialDialog.DialogButtonListener {

	final NewNoteFragment<?> fragment;
	
	CreateTodoClickListener(NewNoteFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.formattingHighlighted = true;
	    final Tutorial.HelpAction action = fragment.helpActions.get(Tutorial.HelpTarget.CREATE_TODO_LIST);
	    // Null when this tutorial step isn't registered; it is then skipped.
	    if (null != action) {
	        action.advance();
	    }
	    fragment.mActivity.betterRemoveDialog(3406);
	}
}
