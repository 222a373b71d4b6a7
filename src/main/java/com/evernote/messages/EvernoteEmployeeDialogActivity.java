/*
 * showIfNeeded starts this activity only on an internal build whose stored EMPLOYEE_DIALOG_SHOWN
 * flag is unset, and onCreate shows nothing but an AlertDialog whose OK button or cancel finishes
 * the activity.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.AppPreferences;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

/**
 * Tells a user of an internal build, once, that the build collects more diagnostics than a public
 * one.
 */
public class EvernoteEmployeeDialogActivity extends AppCompatActivity {

    private static final String SHOWN_KEY = "EMPLOYEE_DIALOG_SHOWN";

    public static void showIfNeeded(Activity activity) {
        if (Global.features().isInternalBuild() && !AppPreferences.getBoolean(SHOWN_KEY, false)) {
            // The flag is written before the activity starts, so later calls never start it again
            // even if the dialog was never read.
            AppPreferences.putBoolean(SHOWN_KEY, true);
            activity.startActivity(new Intent(activity, EvernoteEmployeeDialogActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.employee_dialog_title)
                .setMessage(R.string.employee_dialog_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}
