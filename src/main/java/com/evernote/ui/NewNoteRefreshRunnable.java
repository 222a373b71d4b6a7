/*
 * Runnable that asks the new-note fragment to process its next attachment.
 */
package com.evernote.ui;

class NewNoteRefreshRunnable implements Runnable {

	final NewNoteFragment fragment;
	
	NewNoteRefreshRunnable(NewNoteFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.processNextAttachment();
	}
}
