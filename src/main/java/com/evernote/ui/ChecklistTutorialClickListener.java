/*
 * Handles the checklist tutorial dialog button. It marks formatting as highlighted, advances the
 * checklist step-three help action if the fragment has one registered, and removes dialog 3424. It
 * then leaves the fragment a deferred task that sets the checklist hint text.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.TutorialDialog;
import com.evernote.help.Tutorial;
import com.obnevio.lightnote.R;

class ChecklistTutorialClickListener extends TutorialDialog.DialogButtonListener {

	final NewNoteFragment<?> fragment;
	
	ChecklistTutorialClickListener(NewNoteFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.formattingHighlighted = true;
	    final Tutorial.HelpAction action = fragment.helpActions.get(Tutorial.HelpTarget.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX);
	    if (null != action) {
	        action.advance();
	    }
	    fragment.mActivity.betterRemoveDialog(3424);
	    // The runnable is only stored here, replacing any earlier pending one; this listener never
	    // runs it.
	    fragment.pendingFinishRunnable = new Runnable() {

	        @Override
	        public void run() {
	            fragment.composer.setTodoHint(fragment.mActivity.
	                    getString(R.string.checklist_tutorial_text_hint));
	        } 
	    };
	}
}
