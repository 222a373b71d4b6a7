/*
 * Sends a notebook share invitation for every address in the activity's email list and reports the
 * outcome. run() builds one PermissionUpdate holding an email-identity invitation per address, all
 * with the activity's chosen privilege, adds the typed message, and passes it to the activity's
 * sharing helper. Any error in the result is turned into an exception so that failures and thrown
 * calls share the catch path. The activity's dialogs are dismissed on both paths, and a failure
 * then opens the failure dialog.
 */
package com.evernote.ui.notebook;

import app.api.IdentityType;
import app.note.UserIdentity;
import notestore.Invitation;
import notestore.PermissionResult;
import notestore.PermissionUpdate;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.evernote.client.SyncService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

class ShareInviteRunnable implements Runnable {

    final NotebookShareActivity activity;

    ShareInviteRunnable(NotebookShareActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        Exception e = null;
        try {
            PermissionUpdate spec = new PermissionUpdate();
            for (String address : activity.emails) {
                Invitation memberSpec = new Invitation();
                memberSpec.setPrivilege(activity.permission);
                memberSpec.setDisplayName(address);
                memberSpec.setSharerUserId(activity.getAccount().getInfo().getAccountType());

                UserIdentity identity = new UserIdentity();
                identity.setType(IdentityType.EMAIL);
                identity.setStringIdentifier(address);
                memberSpec.setRecipientUserIdentity(identity);
                spec.addToInvitationsToCreateOrUpdate(memberSpec);
            }
            spec.setInviteMessage(activity.messageEditText.getText().toString());
            PermissionResult result = activity.getSharingHelper().shareNotebook(spec);
            // A null or empty error list counts as success; any entry sends control to the catch,
            // just as a thrown call would.
            if (result.getErrors() != null && result.getErrors().size() != 0) {
                throw new Exception(activity.getString(R.string.invitation_failed));
            } else {
                // On success the UI thread clears the inviting flag and logs an analytics event
                // with the picker text and the address count. It then requests a manual sync and
                // finishes with RESULT_OK and EXTRA_UPDATE_SETTINGS set.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        activity.inviting = false;
                        AnalyticsTracker.trackEvent("notebook", "invitation_sent",
                                activity.permissionPickerText.getText().toString(), activity.emails.size());
                        ToastUtils.showToastText(activity.plurals.format(R.string.plural_number_offline_notebooks,
                                "N", Integer.toString(activity.emails.size())), Toast.LENGTH_SHORT);
                        SyncService.requestSync(activity,
                                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                                "auto sync after share invite," + getClass().getName());
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_UPDATE_SETTINGS", true);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });
            }
        } catch (Exception ex) {
            e = ex;
        } finally {
            // Runs on success and on failure alike, so the failure dialog below only opens after
            // the other dialogs are gone.
            activity.dismissDialogs();
        }
        if (e != null) {
            // Invitation failure dialog
            activity.betterShowDialog(1283);
        }
    }
}
