/*
 * Handles a choice in the quick-note account spinner by picking that account's target notebook and
 * switching the activity to the account. A local account uses its default notebook. Any other
 * account uses its default business notebook; if none is set and the skip flag is off, the
 * notebook picker is started and the switch is left to the activity's onActivityResult. Otherwise
 * the choice is saved as the quick-note account before setAccount runs.
 */
package com.evernote.ui.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.evernote.AppPrefs;
import com.evernote.client.Account;
import com.evernote.client.AccountUtils;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.util.Global;

class AccountSelectedListener
        implements AdapterView.OnItemSelectedListener {

    final QuickNoteDialogActivity activity;

    AccountSelectedListener(QuickNoteDialogActivity activity1) {
        activity = activity1;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
        Account account = activity.accountAdapter.getAccountAt(i);


        QuickNoteDialogActivity.logger.logDebug(new StringBuilder().append("onItemSelected(): switch from ").append(activity.getAccount().getUserId()).append(" to ").append(account.getUserId()).toString(), null);

        String s;
        if (account.isLocal()) {
            activity.notebookGuid = account.getInfo().getDefaultNotebookGuid();
            activity.pickInBusiness = false;
            activity.notebookLinked = false;
        } else {
            s = account.getInfo().getDefaultBusinessNb();
            if (TextUtils.isEmpty(s) && !AppPrefs.Flags.SKIP_BUSINESS_NOTEBOOK_PROMPT.value()) {
                Intent defaultintent = new Intent(activity, DefaultBusinessNotebookActivity.class);
                Global.accountManager().putAccountInIntent(defaultintent, account);
                // Request code 1003 is matched in QuickNoteDialogActivity.onActivityResult, which
                // then selects the requested position.
                activity.startActivityForResult(defaultintent, 1003);

                // Puts the spinner back on the current account while the picker is open; the
                // position is bounds-checked first.
                int j = activity.accountAdapter.getCurrentPosition();
                if (j >= 0 && j < activity.accountAdapter.getCount()) {
                    activity.accountSpinner.setSelection(j);
                }

                return;
            }

            activity.notebookGuid = s;
            activity.pickInBusiness = true;
            activity.notebookLinked = true;
        }

        // Stored so that the next onCreate preselects this account.
        AppPrefs.QUICK_NOTE_ACCOUNT.set(account.getUserId());


        activity.setAccount(account, false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterview) {
    }
}
