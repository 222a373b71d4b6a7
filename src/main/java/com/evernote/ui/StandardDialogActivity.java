package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.Global;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A notice shown as a dialog over whatever screen is up (title and message from its intent). A
 * notice put off with the back key waits for the next main screen of its account.
 */
public class StandardDialogActivity extends BetterFragmentActivity {

    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    private static final List<Intent> pending = new ArrayList<>();

    /** Shows the notices put off for the account; screen is the one that asks (2: the main screen). */
    public static void showPendingDialogs(Account account, int screen) {
        if (screen != 2) {
            return;
        }
        Context context = Evernote.getAppContext();
        synchronized (pending) {
            for (Iterator<Intent> it = pending.iterator(); it.hasNext(); ) {
                Intent intent = it.next();
                if (account != null && account.equals(Global.accountManager().getAccount(intent))) {
                    it.remove();
                    context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("SCREEN", screen));
                }
            }
        }
    }

    /** Drops the notices still waiting for the activity's account. */
    public static void dismissAll(StandardDialogActivity activity) {
        synchronized (pending) {
            for (Iterator<Intent> it = pending.iterator(); it.hasNext(); ) {
                if (activity.getAccount().equals(Global.accountManager().getAccount(it.next()))) {
                    it.remove();
                }
            }
        }
    }

    /** The notice was read. */
    public static void handleDialogOk(StandardDialogActivity activity) {
        activity.performAction(activity, true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ENAlertDialogBuilder(this)
                .setTitle(getIntent().getStringExtra(EXTRA_TITLE))
                .setMessage(getIntent().getStringExtra(EXTRA_MESSAGE))
                .setPositiveButton(android.R.string.ok, new StandardDialogActionListener(this, this))
                .setOnCancelListener(new DialogCancelListener(this, this))
                .show();
    }

    /**
     * Ends the notice: a read one counts as shown; one put off waits for the next main screen.
     * When finish is set, the owner screen closes too.
     */
    public void performAction(Activity owner, boolean read, boolean finish) {
        if (read) {
            AppPrefs.instance.markDialogShown();
        } else {
            synchronized (pending) {
                pending.add(new Intent(getIntent()));
            }
        }
        if (finish || !read) {
            owner.finish();
        }
    }
}
