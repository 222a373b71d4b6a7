/*
 * Applies a storage migration test scenario after a 200 ms pause, then explains on the UI thread
 * what the user must do next. When logged in with scenario 1, it asks for a logout. When logged
 * out with subScenario 1 and external storage available, it asks for a force stop, and that
 * dialog's OK moves the task to the back. Every other combination sets the scenario without
 * showing a dialog.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evernote.client.StorageMigrationJob;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

import java.io.FileNotFoundException;

class ScenarioDialogThread extends Thread {
    final TestPreferenceActivity activity;
    final int scenario;
    final int subScenario;

    ScenarioDialogThread(TestPreferenceActivity activity, int scenario, int subScenario) {
        this.activity = activity;
        this.scenario = scenario;
        this.subScenario = subScenario;
    }

    public void run() {
        try {
            // The pause runs on this thread, not the UI thread, and an interruption only shortens
            // it.
            sleep(200);
        } catch (InterruptedException e) {
        }
        // The scenario is set even when the activity is finishing; only the dialog is skipped.
        StorageMigrationJob.setScenario(this.scenario);
        if (!this.activity.isFinishing()) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    // When logged in, subScenario is ignored, and only scenario 1 shows a dialog.
                    if (ScenarioDialogThread.this.activity.getAccount().isLoggedIn()) {
                        if (ScenarioDialogThread.this.scenario == 1) {
                            // Its OK and cancel handlers do nothing; the dialog only informs.
                            new AlertDialog.Builder(ScenarioDialogThread.this.activity).setTitle("Logout request").setMessage("Setting this scenario requires user to logout.\n Please goto Settings/Account Info/Log out.").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface arg0) {
                                }
                            }).create().show();
                            return;
                        }
                        return;
                    } else if (ScenarioDialogThread.this.subScenario == 1) {
                        try {
                            // A FileNotFoundException from the storage check is caught below, and
                            // no dialog is shown.
                            if (Global.file().isExternalStorageAvailable()) {
                                new AlertDialog.Builder(ScenarioDialogThread.this.activity).setTitle("Force to stop app request").setMessage("Setting this scenario requires app to be restarted.\n Please goto Google Settings/App Management and click to \"Force to Stop\" button.").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // OK sends the app's task to the background so the user
                                        // can reach system settings to force stop it.
                                        ScenarioDialogThread.this.activity.moveTaskToBack(true);
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface arg0) {
                                    }
                                }).create().show();
                            }
                        } catch (FileNotFoundException e) {
                        }
                    }
                }
            });
        }
    }
}
