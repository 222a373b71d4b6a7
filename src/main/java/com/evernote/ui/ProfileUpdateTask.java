/*
 * Saves a ProfileActivity's edited display name and pending photo as a background task.
 * runInBackground checks the name, may cut it to 255 characters, sends it with the photo data to
 * the user helper, and ends the account's sync session on every path; it returns the saved name.
 * onFinished closes the progress dialog and shows an error toast or stores the display name. In
 * every case it then broadcasts a user-sync action and finishes the activity.
 */
package com.evernote.ui;

import android.content.Intent;
import android.widget.Toast;

import app.context.EvernoteBroadcasts;
import app.text.CommonUtils;
import com.evernote.Evernote;
import com.evernote.asynctask.BackgroundTaskCallback;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import java.util.regex.Pattern;

class ProfileUpdateTask implements BackgroundTaskCallback {
    final ProfileActivity activity;

    ProfileUpdateTask(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object runInBackground() throws Exception {
        // The field is read once at the start, so later edits do not change what is sent.
        String nickName = CommonUtils.getText(activity.nameEditText);

        try {
            // The photo is saved before the name check, so it is stored even when the name is then
            // rejected.
            if (activity.pendingPhoto != null) {
                activity.savePendingPhoto();
            }

            // Accept 1..255 characters without control or line/paragraph separator characters
            if (nickName.length() >= 1 && nickName.length() <= 255
                    && Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,255}$").matcher(nickName).matches()) {
                activity.getAccount().getUserHelper().updateProfile(nickName, activity.photoData);
            } else {
                // A name over 255 characters is cut to its first 255 and saved when those hold no
                // control or separator characters; for example, 300 characters are saved as 255. An
                // empty name, or one with such characters in what is saved, throws
                // IllegalArgumentException, which onFinished turns into a message.
                if (nickName.length() > 255
                        && Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]+$").matcher(nickName.substring(0, 255)).matches()) {
                    nickName = nickName.substring(0, 255);
                    activity.getAccount().getUserHelper().updateProfile(nickName, activity.photoData);
                } else {
                    throw new IllegalArgumentException();
                }
            }
            return nickName;
        } finally {
            // This runs whether the update succeeds or throws, so the session is finished on every
            // path.
            SyncService.finishSession(EvernoteService.getSessionForAccount(activity.getAccount()));
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFinished(Exception e, Object result) {
        String name = (String) result;
        // UI work is skipped for a finishing or destroyed activity; the broadcast and finish below
        // still run.
        if (!(activity.isFinishing() || activity.activityDestroyed)) {
            activity.progressDialog.dismiss();
        }
        // On failure the result is null, so the field text is read again to choose a message.
        if (name == null) {
            name = CommonUtils.getText(activity.nameEditText);
        }
        if (e != null) {
            ProfileActivity.LOG.error("Failed to commit new profile info to server", e);
            if (!(activity.isFinishing() || activity.activityDestroyed)) {
                int msgId = R.string.profile_error;
                String errMsg = null;
                if (e instanceof IllegalArgumentException) {
                    // An empty name gets the too-short plural message with N set to 1; any other
                    // rejected name gets invalid_username.
                    if (name.length() < 1) {
                        errMsg = activity.pluralFormatter.format(R.string.plural_username_too_short, "N", Integer.toString(1));
                    } else {
                        msgId = R.string.invalid_username;
                    }
                }
                if (errMsg == null) {
                    errMsg = Evernote.getAppContext().getString(msgId);
                }
                ToastUtils.showToastText(errMsg, Toast.LENGTH_LONG);
            }
        } else {
            // A trimmed field longer than 255 characters means the saved name was cut, so the user
            // is told about the 255 limit.
            if (activity.nameEditText.getText().toString().trim().length() > 255) {
                String errMsg2 = activity.pluralFormatter.format(R.string.plural_username_too_long, "N", Integer.toString(255));
                ToastUtils.showToastText(errMsg2, Toast.LENGTH_LONG);
                ProfileActivity.LOG.warn("Setting display name to truncated username", null);
            }
            // Stores the name that was actually sent, which is the cut version for long input.
            activity.getAccount().getInfo().setDisplayName(name);
        }
        // Sent after both success and failure, just before the activity finishes.
        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.USER_SYNC");
        EvernoteBroadcasts.sendEvernoteBroadcast(Evernote.getAppContext(), intent);
        activity.finish();
    }
}
