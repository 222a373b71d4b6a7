/*
 * The same reminder dialog, but it keeps its own state across recreation. onSaveInstanceState
 * writes the date, title, notebook and co-space fields into the Bundle under SI_ keys, and
 * onCreate reads them back after the parent has built the views. Null strings and an empty title
 * are not written, so on restore they come back as null through the read defaults.
 */
package com.evernote.note.composer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import app.log.AppLogger;

import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

public class ReminderDialogActivity extends QuickReminderActivity {

    protected static final AppLogger DIALOG_LOG = AppLogger.forClass(ReminderDialogActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DIALOG_LOG.logDebug("ReminderDialogActivity:onCreate()", null);
        // The parent must run first: it looks up titleField and reminderDatePicker, which the
        // restore below writes to.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            DIALOG_LOG.logError("ReminderDialogActivity:intent is null", null);
            ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            finish();
            return;
        }

        if (null != savedInstanceState) {
            // A missing key gives 0, which shows as no date with a black label.
            setReminderDate(savedInstanceState.getLong("SI_REMINDER_DATE", 0));
            // This key is absent when the title was empty at save time.
            titleField.setText(savedInstanceState.getString("SI_REMINDER_TEXT"));

            // Restores the notebook and co-space selection directly into the fields that the
            // parent and its base read.
            notebookGuid = savedInstanceState.getString("SI_REMINDER_NB_GUID", null);
            notebookTitle = savedInstanceState.getString("SI_REMINDER_NB_NAME", null);
            notebookLinked = savedInstanceState.getBoolean("SI_REMINDER_NB_IS_LINKED", false);
            pickInBusiness = savedInstanceState.getBoolean("SI_PICK_IN_BUSINESS", false);

            coSpaceGuid = savedInstanceState.getString("SI_CO_SPACE_GUID", null);
            coSpaceNotebookGuid = savedInstanceState.getString("SI_CO_SPACE_NOTEBOOK_GUID", null);
        }

        DIALOG_LOG.logDebug("ReminderDialogActivity:init done", null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The date is always written, even when it is 0.
        outState.putLong("SI_REMINDER_DATE", reminderDate);
        String currentText = titleField.getText().toString();
        // An empty title is not stored.
        if (!TextUtils.isEmpty(currentText)) {
            outState.putString("SI_REMINDER_TEXT", currentText);
        }
        if (null != notebookGuid) {
            outState.putString("SI_REMINDER_NB_GUID", notebookGuid);
        }
        if (null != notebookTitle) {
            outState.putString("SI_REMINDER_NB_NAME", notebookTitle);
        }
        if (null != coSpaceGuid) {
            outState.putString("SI_CO_SPACE_GUID", coSpaceGuid);
        }
        if (null != coSpaceNotebookGuid) {
            outState.putString("SI_CO_SPACE_NOTEBOOK_GUID", coSpaceNotebookGuid);
        }
        // Both booleans are always written, so their false defaults apply only when the whole
        // Bundle lacks them.
        outState.putBoolean("SI_REMINDER_NB_IS_LINKED", notebookLinked);
        outState.putBoolean("SI_PICK_IN_BUSINESS", pickInBusiness);
    }

    @Override
    public String getGAName() {
        return "ReminderDialogActivity";
    }
}
