/*
 * Sends a note by email from EmailActivity and reports the outcome on the UI thread. run reads the
 * note GUID from the intent and asks NotePermissionHelper for the session type allowed for that
 * note. It gets a matching session and calls emailNote with the recipients and the trimmed subject
 * and message fields. Every outcome is handed to runOnUiThread, which shows a toast unless the
 * EXTRA_SHOW_RESULT_TOAST extra is false (default true) and ends the activity through
 * finishWithResult.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.evernote.client.AbstractSyncSession;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import java.util.ArrayList;

class EmailNoteRunnable implements Runnable {
    final EmailActivity activity;
    /**
     * Recipient list passed unchanged to emailNote; its element type is not fixed here.
     */
    final ArrayList recipients;

    EmailNoteRunnable(EmailActivity emailActivity, ArrayList arrayList) {
        this.activity = emailActivity;
        this.recipients = arrayList;
    }

    @Override
    public void run() {
        String str = "";
        try {
            try {
                String stringExtra = this.activity.getIntent().getStringExtra("GUID");
                AbstractSyncSession sessionForType = NotePermissionHelper.getSessionForType(NotePermissionHelper.getNotePermissions(this.activity.getAccount(), stringExtra).sessionType, stringExtra, this.activity.getAccount());
                // A null session means no session type grants sharing for this note: the failure
                // is reported, and the return skips the final post below, so only one result is
                // delivered.
                if (sessionForType == null) {
                    EmailActivity.LOG.error("Current user does not have permissions to share this note.", null);
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every UI block checks isFinishing first, so nothing is shown or
                            // returned to an activity that is already closing.
                            if (!EmailNoteRunnable.this.activity.isFinishing()) {
                                boolean booleanExtra = EmailNoteRunnable.this.activity.getIntent().getBooleanExtra("EXTRA_SHOW_RESULT_TOAST", true);
                                if (booleanExtra) {
                                    ToastUtils.showToastText(EmailNoteRunnable.this.activity.getResources().getString(R.string.email_failed) + "\n" + "Current user does not have permissions to share this note.", Toast.LENGTH_SHORT);
                                }
                                EmailNoteRunnable.this.activity.finishWithResult(new EmailActivityResult(true, false));
                            }
                        }
                    });
                    return;
                }
                // The GUID extra is read again here rather than reusing stringExtra, and the third
                // argument is passed as null.
                sessionForType.emailNote(this.activity.getIntent().getStringExtra("GUID"), this.recipients, null, this.activity.subjectEdit.getText().toString().trim(), this.activity.messageEdit.getText().toString().trim());
            } catch (errors.ParameterException | errors.IdentifierException | errors.NoteSpec e) {
                EmailActivity.LOG.error("error=" + e.toString(), e);
                // The caught exception's toString becomes the error text; str stays the empty
                // string when emailNote completes normally.
                str = e.toString();
            } catch (Exception e) {
                EmailActivity.LOG.error("error=" + e.toString(), e);
                str = e.toString();
            }
        } catch (Throwable th) {
            // Only a Throwable the inner catches miss, such as an Error, reaches here; the same
            // result handling is posted with its text, and the Throwable is then rethrown.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!EmailNoteRunnable.this.activity.isFinishing()) {
                        boolean booleanExtra = EmailNoteRunnable.this.activity.getIntent().getBooleanExtra("EXTRA_SHOW_RESULT_TOAST", true);
                        if (TextUtils.isEmpty(th.toString())) {
                            if (booleanExtra) {
                                ToastUtils.showToastWithGravity(R.string.email_success, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                            }
                            EmailNoteRunnable.this.activity.finishWithResult(new EmailActivityResult(false, true));
                            return;
                        }
                        if (booleanExtra) {
                            ToastUtils.showToastText(EmailNoteRunnable.this.activity.getResources().getString(R.string.email_failed) + "\n" + th.toString(), Toast.LENGTH_SHORT);
                        }
                        EmailNoteRunnable.this.activity.finishWithResult(new EmailActivityResult(true, false));
                    }
                }
            });
            throw th;
        }
        final String errorMessage = str;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!EmailNoteRunnable.this.activity.isFinishing()) {
                    boolean booleanExtra = EmailNoteRunnable.this.activity.getIntent().getBooleanExtra("EXTRA_SHOW_RESULT_TOAST", true);
                    // Empty text means success: a success toast and EmailActivityResult(false,
                    // true). Otherwise the failure toast shows the email_failed string, a newline
                    // and the error text, and the result is (true, false).
                    if (TextUtils.isEmpty(errorMessage)) {
                        if (booleanExtra) {
                            ToastUtils.showToastWithGravity(R.string.email_success, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                        }
                        EmailNoteRunnable.this.activity.finishWithResult(new EmailActivityResult(false, true));
                        return;
                    }
                    if (booleanExtra) {
                        ToastUtils.showToastText(EmailNoteRunnable.this.activity.getResources().getString(R.string.email_failed) + "\n" + errorMessage, Toast.LENGTH_SHORT);
                    }
                    EmailNoteRunnable.this.activity.finishWithResult(new EmailActivityResult(true, false));
                }
            }
        });
    }
}
