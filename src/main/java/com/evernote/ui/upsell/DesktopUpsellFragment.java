/*
 * Shows a desktop upsell screen and sends an upsell email in the background. The title,
 * description, screenshots and main image are all chosen by an integer upsell type read from the
 * launching intent. onCreate reads that type before calling super, then starts UpsellEmailTask
 * unless saved state says the email was already sent. While the task runs, progress dialog 1 is
 * shown; success sets sentEmail and removes the dialog, and failure finishes the activity.
 * sentEmail is saved in onSaveInstanceState, so a recreated fragment does not send again, and
 * cancelling the dialog or destroying the fragment cancels a running task.
 */
package com.evernote.ui.upsell;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.obnevio.lightnote.R;

import logging.Logger;

public class DesktopUpsellFragment extends AbstractUpsellFragment {

    protected static final Logger LOGGER = Logger.create(DesktopUpsellFragment.class.getSimpleName());

    /**
     * Only onPostExecute sets this, and only after a successful send; it is saved under
     * "SI_SENT_EMAIL" so that onCreate skips the send after recreation.
     */
    protected boolean sentEmail = false;

    /**
     * Non-null only while a send is in flight, because onPostExecute and onDestroy clear it; the
     * dialog's cancel listener relies on this to tell whether there is anything to abort.
     */
    protected UpsellEmailTask emailTask = null;

    /**
     * The getters below pick among three resource sets: 0 and 1 each have their own, and any other
     * value falls to a combined set; 0 is also the default when the intent carries no extra.
     */
    private int upsellType = 0;

    private class UpsellEmailTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Id 1 is the cancelable progress dialog that buildDialog below creates.
            betterShowDialog(1);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean success;
            // Any exception from getting the session or sending is logged and turned into false,
            // so onPostExecute handles failure on the UI thread instead of the task crashing.
            try {
                EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), getAccount().getInfo())
                        .sendUpsellEmail();
                success = true;
            } catch (Exception e) {
                LOGGER.error("error sending upsell email", e);
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // Update UI
            if (success != null && success) {
                sentEmail = true;
                betterRemoveDialog(1);
            } else {
                finishActivity();
            }
            // Clearing the field tells onDestroy and the cancel listener that no task is left to
            // cancel.
            emailTask = null;
        }
    }

    @Override
    protected String getTitle() {
        int titleResId;
        // For example, upsellType 1 gives the windows title, while 2 or any unexpected value gives
        // the combined mac and windows title.
        if (upsellType == 0) {
            titleResId = R.string.upsell_mac_card_title;
        } else if (upsellType == 1) {
            titleResId = R.string.upsell_windows_card_title;
        } else {
            titleResId = R.string.upsell_mac_windows_card_title;
        }
        return mActivity.getString(titleResId);
    }

    @Override
    protected String getDescription() {
        // Only type 0 has a description; every other type returns null.
        if (upsellType == 0) {
            return mActivity.getString(R.string.upsell_mac_card_description);
        } else {
            return null;
        }
    }

    @Override
    protected String getFragmentName() {
        return "DesktopUpsellFragment";
    }

    @Override
    protected int[] getScreenshotIds() {
        if (upsellType == 0) {
            return new int[] {
                    R.drawable.screenshot_mac_02,
                    R.drawable.screenshot_mac_03,
                    R.drawable.screenshot_mac_04,
            };
        } else if (upsellType == 1) {
            return new int[] {
                    R.drawable.screenshot_win_02,
                    R.drawable.screenshot_win_03,
                    R.drawable.screenshot_win_04,
            };
        } else {
            // The combined set mixes mac and windows screenshots.
            return new int[] {
                    R.drawable.screenshot_mac_02,
                    R.drawable.screenshot_win_01,
                    R.drawable.screenshot_win_04,
            };
        }
    }

    @Override
    protected int getMainImageId() {
        if (upsellType == 0) {
            return R.drawable.screenshot_mac_01;
        } else if (upsellType == 1) {
            return R.drawable.screenshot_win_01;
        } else {
            return R.drawable.screenshot_mac_01;
        }
    }

    @Override
    protected boolean hasMessageBox() {
        return true;
    }

    @Override
    protected String getMsgBody() {
        // Joins the three step strings, one per line.
        return String.format("%1$s\n%2$s\n%3$s",
                mActivity.getString(R.string.upsell_desktop_step1), mActivity.getString(R.string.upsell_desktop_step2),
                mActivity.getString(R.string.upsell_desktop_step3));
    }

    @Override
    protected String getMsgTitle() {
        return mActivity.getString(R.string.upsell_almost_there);
    }

    @Override
    public Dialog buildDialog(int id) {

        if (id == 1) {
            ProgressDialog progress = new ProgressDialog(mActivity);
            progress.setMessage(mActivity.getString(R.string.please_wait));
            progress.setIndeterminate(true);
            // A user cancel aborts the running send and closes the activity; if the task has
            // already finished, emailTask is null and cancelling only dismisses the dialog.
            progress.setCancelable(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (emailTask != null) {
                        emailTask.cancel(true);
                        finishActivity();
                    }
                }
            });
            return progress;
        }

        return super.buildDialog(id);
    }

    @Override
    public String getTitleText() {
        int param;
        if (upsellType == 0) {
            param = R.string.upsell_for_mac;
        } else if (upsellType == 1) {
            param = R.string.upsell_for_windows;
        } else {
            param = R.string.upsell_for_mac_and_windows;
        }
        return mActivity.getString(param);
    }

    @Override
    public String getGAName() {
        return "DesktopUpsellFragment";
    }

    @Override
    public void onCreate(Bundle icicle) {
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            // The type is read before super.onCreate runs, so the getters already see the right
            // value during base setup.
            upsellType = intent.getIntExtra("EXTRA_UPSELL_TYPE", 0);
        }

        super.onCreate(icicle);

        // On first creation icicle is null and sentEmail stays false, so the email is sent; after
        // recreation the saved flag decides.
        if (icicle != null) {
            sentEmail = icicle.getBoolean("SI_SENT_EMAIL", false);
        }

        if (!sentEmail) {
            emailTask = new UpsellEmailTask();
            emailTask.execute();
        }
    }

    @Override
    public void onDestroy() {

        // cancel(true) may interrupt the background send; all dialogs are removed so the progress
        // dialog does not outlive the fragment.
        if (emailTask != null) {
            emailTask.cancel(true);
            betterRemoveAllDialogs();
            emailTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        out.putBoolean("SI_SENT_EMAIL", sentEmail);
        super.onSaveInstanceState(out);
    }

    @Override
    public int getDialogId() {
        return 2400;
    }

    @Override
    protected int getDownloadBackgroundRes() {
        return R.drawable.btn_primary_states;
    }
}
