/*
 * Confirms a tag deletion. After closing the dialog it either shows an offline dialog or, if the
 * fragment is still attached, records an analytics event. In that second case it also queues a
 * delete-tag job for the background service, carrying the account and the tag GUID.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global;

class DeleteTagClickListener implements DialogInterface.OnClickListener {

	final EvernoteFragmentActivity activity;
	final EvernoteFragment fragment;
	final String tagGuid;
	
	DeleteTagClickListener(EvernoteFragmentActivity activity, EvernoteFragment fragment, String tagGuid) {
		this.activity = activity;
		this.fragment = fragment;
		this.tagGuid = tagGuid;
	}
	
    @Override
	public void onClick(DialogInterface dialog, int which) {
        // Dismissing comes first, so the dialog closes on every path, including the offline and
        // detached ones.
        dialog.dismiss();
        // While offline no deletion is queued; dialog 2123 is shown instead.
        if (NetworkUtils.isOffline(activity)) {
            fragment.betterShowDialog(2123);
        } else if (fragment != null && fragment.isAttachedToActivity()) {
            AnalyticsTracker.trackEvent("tag-edited", "tag_menu", "tag_deleted");
            Intent taskIntent = new Intent("com.obnevio.action.DELETE_TAG", null, activity, EvernoteService.class);
            Global.accountManager().putAccountInfo(taskIntent, activity.getAccount());
            taskIntent.putExtra("tag_guid", tagGuid);
            EvernoteService.enqueueWork(taskIntent);
        }
	}

}
