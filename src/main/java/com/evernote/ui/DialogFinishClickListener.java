/*
 * Closes a StandardDialogActivity on click: dismissAll runs first for that activity, then finish
 * ends it.
 */
package com.evernote.ui;

import android.view.View;

class DialogFinishClickListener implements View.OnClickListener {
    final StandardDialogActivity activity;

    DialogFinishClickListener(StandardDialogActivity standardDialogActivity) {
        this.activity = standardDialogActivity;
    }

    @Override
    public void onClick(View view) {
        StandardDialogActivity.dismissAll(this.activity);
        this.activity.finish();
    }
}
