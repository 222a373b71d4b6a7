/*
 * Handles the done button of a new note. It marks the fragment as saving, runs the fragment's done
 * action, and may fire the note-done popup trigger.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.messages.CardManager;
import com.evernote.messages.PopupProducer;

class NoteDoneClickListener implements View.OnClickListener {

	final NewNoteFragment fragment;
	
	NoteDoneClickListener(NewNoteFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// Set before onDoneAction so the flag is already true during that call.
		fragment.isSaving = true;
		fragment.onDoneAction();
		
		// The popup is shown only when shouldShowSuccessDialog allows it.
		if(fragment.shouldShowSuccessDialog()) {
			CardManager.getInstance().handleTrigger(fragment.mActivity, fragment.getAccount(), PopupProducer.Trigger.NOTE_DONE);
		}
		
	}
}
