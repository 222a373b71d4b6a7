/*
 * Imports a batch of attachments into a new-note fragment one at a time, in list order. Each
 * import returns an id, which is passed on to the fragment together with the attachment's URI and
 * MIME type.
 */
package com.evernote.ui;

import com.evernote.util.AttachmentUtils;
import com.evernote.util.FileUtils;

import java.util.ArrayList;

class AttachmentSaveTask implements Runnable {

	final NewNoteFragment fragment;
	final ArrayList<AttachmentUtils.Attachment> attachments;
	
	AttachmentSaveTask(NewNoteFragment fragment, ArrayList<AttachmentUtils.Attachment> attachments) {
		this.fragment = fragment;
		this.attachments = attachments;
	}
	
	@Override
	public void run() {
		for (AttachmentUtils.Attachment att : attachments) {
			// The import time is the fragment's start time plus its offset, read again from the
			// fragment on each pass.
			final long resultId = FileUtils.importAttachment(fragment.appContext, fragment.getAccount().getInfo(), att.uri, (fragment.attachStartTime + fragment.attachTimeOffset), false); 
			fragment.addUriAttachment(att.uri, 4, att.mimeType, resultId);
		}
	}
}
