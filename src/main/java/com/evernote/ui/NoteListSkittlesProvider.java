/*
 * Exposes a note-list fragment's skittles controller, reading the field on each call so a replaced
 * controller is what gets returned.
 */
package com.evernote.ui;

import com.evernote.ui.skittles.SkittlesController;

class NoteListSkittlesProvider implements EvernoteFragment.SkittlesProvider {

	final NoteListFragment fragment;
	
	NoteListSkittlesProvider(NoteListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public SkittlesController getSkittlesController() {
		return fragment.skittleController;
	}
}
