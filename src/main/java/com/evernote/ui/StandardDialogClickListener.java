/*
 * Dialog button listener that, for any button, calls performAction on the stored
 * StandardDialogActivity with the stored activity and the fixed flags false and true; the which
 * value is ignored.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogClickListener implements DialogInterface.OnClickListener {
  final StandardDialogActivity standardDialogActivity;
  final Activity activity;

  StandardDialogClickListener(StandardDialogActivity standardDialogActivity, Activity activity){
    this.standardDialogActivity = standardDialogActivity;
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    standardDialogActivity.performAction(activity, false, true);
  }

}
