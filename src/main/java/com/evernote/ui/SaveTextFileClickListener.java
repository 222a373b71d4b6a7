/*
 * Saves the text typed into a dialog's field to a file. The text becomes the value of both a
 * "china" and an "intl" key in a JSON-style string, which is saved under the request code and then
 * shown in a long toast. If saving fails, the stack trace is printed and the error message is
 * shown in a toast instead.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.evernote.util.ToastUtils;

import java.io.File;
import java.io.IOException;

class SaveTextFileClickListener implements DialogInterface.OnClickListener {

	final EditText text;
	final int requestCode;
	final File file;
	
	SaveTextFileClickListener(EditText text, int requestCode, File file) {
		this.text = text;
		this.requestCode = requestCode;
		this.file = file;
	}
	
    @Override
	public void onClick(DialogInterface dialog, int which) {
        String entered = text.getText().toString();

        try {
        	final String http = "china\":\"";
        	final String https = "intl\":\"";
        	// For the input abc, both keys in the saved string map to abc.
        	String language = "{\n\""+ http + entered +"\",\n\"" + https + entered +"\"\n\n}";
        	// The toast is shown after the save, so it appears only when saving succeeds.
        	TestPreferenceActivity.saveTextFile(requestCode, file, language);
        	ToastUtils.showToastText(language, Toast.LENGTH_LONG);
        } catch (IOException ignore) {
        	ignore.printStackTrace();
        	ToastUtils.showToastText("Save failed: " + ignore.getMessage(), Toast.LENGTH_LONG);
        }
	}

}
