/*
 * Base fragment for auth screens whose activity is also a LoginHost and a
 * RegistrationBootstrapHost, and it builds dialogs by id. Id 1 is a blocking please-wait spinner.
 * Id 2 shows the activity's pending error text from msDialogMessage.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;

import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.lightnote.R;

public abstract class LandingDialogFragment<T extends BetterFragmentActivity & LoginHost & RegistrationBootstrapHost> extends BaseAuthFragment<T> {
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.please_wait));
                progressDialog.setIndeterminate(true);
                // The dialog cannot be cancelled, so back does not dismiss it and it stays until
                // code removes it.
                progressDialog.setCancelable(false);
                return progressDialog;
            case 2:
                // With no message set, no error dialog is built.
                if (activity.msDialogMessage == null) {
                    return null;
                }
                // The message is parsed as HTML, so tags in msDialogMessage render as markup.
                return new AlertDialog.Builder(activity)
                        .setTitle(R.string.register_error)
                        .setMessage(Html.fromHtml(activity.msDialogMessage))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Both OK and cancel remove dialog 2 and clear msDialogMessage, so
                                // a later request for id 2 returns null until a new message is
                                // set.
                                removeDialog(2);
                                activity.msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(2);
                                activity.msDialogMessage = null;
                            }
                        }).create();
        }
        // Any id other than 1 or 2 gets null.
        return null;
    }
}
