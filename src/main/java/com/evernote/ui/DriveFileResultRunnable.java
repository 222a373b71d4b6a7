/*
 * Handles the result of picking a Drive file. It always removes the progress dialog, then either
 * shows a failure toast for a missing file or reads a link string from the file's metadata and
 * adds it to the composer.
 */
package com.evernote.ui;

import android.widget.Toast;

import com.obnevio.lightnote.R;

import metadata.MetadataKey;

class DriveFileResultRunnable implements Runnable {
	final NewNoteFragment.DriveResultHandler fragment;
	final com.google.android.gms.internal.drive.b_2 driveFile;

	DriveFileResultRunnable(NewNoteFragment.DriveResultHandler fragment, com.google.android.gms.internal.drive.b_2 driveFile) {
		this.fragment = fragment;
		this.driveFile = driveFile;
	}

	@Override
	public void run() {
		// The progress dialog is removed before either branch runs, so it never stays up after a
		// result arrives.
		fragment.outer.removeProgressDialog();
		com.google.android.gms.internal.drive.b_2 driveFile = this.driveFile;
		if (driveFile == null) {
			NewNoteFragment.LOG.logWarn("Didn't get a file back", null);
			// With no file, no link is added.
			Toast.makeText(fragment.outer.mActivity, R.string.failed_to_link_drive_file, Toast.LENGTH_LONG).show();
			return;
		}
		NewNoteFragment.LOG.logWarn("Got a file back", null);
		// Prefer the first metadata field and fall back to the second one when it is missing
		MetadataKey<String> preferredField = com.google.android.gms.internal.drive.d1_2.b;
		String link;
		// The first field is read once to test it and again to use it. When both fields are
		// missing, link stays null and that null is passed on.
		if (driveFile.a(preferredField) != null) {
			link = driveFile.a(preferredField);
		} else {
			link = driveFile.a(com.google.android.gms.internal.drive.d1_2.I);
		}
		fragment.outer.composer.addDriveLink(link);
	}
}
