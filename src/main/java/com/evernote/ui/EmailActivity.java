/*
 * Collects the recipients, subject and message for emailing a note, with the subject and message
 * prefilled from the launching intent's EXTRA_SUBJECT and EXTRA_TEXT. send() parses the recipients
 * and passes this activity and the list to an EmailNoteRunnable on a thread of its own.
 * finishWithResult() is the way back out: the result code is always RESULT_OK, and the outcome is
 * in EXTRA_RESULT.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import app.log.AppLogger;

import com.evernote.ui.pinlock.LockableActivity;
import com.obnevio.lightnote.R;

import java.util.ArrayList;

/**
 * Sends the note of the GUID extra by email through the note service: the recipients, separated by
 * commas or spaces, a subject and a message. The result's EXTRA_RESULT tells how it ended.
 */
public class EmailActivity extends LockableActivity {
    public static final AppLogger LOG = AppLogger.forClass(EmailActivity.class);
    EditText subjectEdit;
    EditText messageEdit;
    private EditText toEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.email_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toEdit = findViewById(R.id.email_to);
        subjectEdit = findViewById(R.id.email_subject);
        messageEdit = findViewById(R.id.email_message);
        subjectEdit.setText(getIntent().getStringExtra(Intent.EXTRA_SUBJECT));
        messageEdit.setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        findViewById(R.id.email_send).setOnClickListener(v -> send());
    }

    void send() {
        ArrayList<String> recipients = new ArrayList<>();
        for (String address : toEdit.getText().toString().split("[,;\\s]+")) {
            if (!TextUtils.isEmpty(address)) {
                recipients.add(address);
            }
        }
        // If the field is empty or holds only separators, the error is shown on the field and no
        // thread starts.
        if (recipients.isEmpty()) {
            toEdit.setError(getString(R.string.invalid_email_format));
            return;
        }
        new Thread(new EmailNoteRunnable(this, recipients), "EmailActivity-send").start();
    }

    void finishWithResult(EmailActivityResult result) {
        // Setting the result before finish() makes it reach the caller.
        setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT", result));
        finish();
    }
}
