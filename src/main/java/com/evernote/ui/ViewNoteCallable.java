/*
 * Opens a shared note link, finishes the activity afterward on every path and returns whether a
 * note was opened. Without a note guid, a URL that normalizes to a valid public note URI opens
 * directly in the note activity and the result is true. With a guid, the account comes from the
 * intent, or else from findBestAccount with the current account as the fallback on error, and
 * openNote decides the result. While the app is visible, a failure shows a toast.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;

import com.evernote.client.Account;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import errors.ErrorCode;
import errors.ParameterException;
import intents.NoteListIntents;
import space.link.LinkUtils;

import java.util.Objects;
import java.util.concurrent.Callable;

class ViewNoteCallable implements Callable {
    final ContractNoUiActivity activity;
    final Intent intent;
    final LinkUtils.SingleNoteShare request;

    ViewNoteCallable(ContractNoUiActivity contractNoUiActivity, LinkUtils.SingleNoteShare singleNoteShare, Intent intent2) {
        this.activity = contractNoUiActivity;
        this.request = singleNoteShare;
        this.intent = intent2;
    }

    public Object call() throws Exception {
        boolean z;
        try {
            // Example: a request with a url, a null noteGuid and a URI that PublicNoteUrl rejects
            // skips both branches and returns false with the not-found toast.
            if (this.request.noteGuid == null) {
                Uri h2 = LinkUtils.normalizeUri(Uri.parse(this.request.url));
                if (PublicNoteUrl.isValidUri(h2)) {
                    // Copies the incoming intent so its extras carry over, then sets the view
                    // action, the URI and the note activity class.
                    Intent intent2 = new Intent(this.intent);
                    intent2.setAction(Intent.ACTION_VIEW);
                    intent2.setData(h2);
                    intent2.setClass(this.activity, NoteListIntents.noteActivityClass());
                    this.activity.startActivity(intent2);
                    return Boolean.TRUE;
                }
            }
            z = false;
            Exception exc2 = null;
            if (this.request.noteGuid != null) {
                Account account = Global.accountManager().getAccountFromIntent(this.intent);
                if (account == null) {
                    // blockingGet blocks the calling thread until the account lookup finishes.
                    account = NotePermissionHelper.findBestAccount(this.request.noteGuid, this.activity.getAccount()).onErrorReturnItem(this.activity.getAccount()).blockingGet();
                }
                try {
                    z = this.activity.openNote(account, this.request);
                } catch (Exception e) {
                    // An exception from openNote is kept only to choose the toast text, and z
                    // stays false.
                    exc2 = e;
                }
            }
            if (!z && Global.visibility().isAppVisible()) {
                ContractNoUiActivity contractNoUiActivity = this.activity;
                Objects.requireNonNull(contractNoUiActivity);
                // A PERMISSION_DENIED ParameterException shows the permission message; any other
                // failure, including a plain false from openNote, shows the not-found text.
                ToastUtils.showToast(exc2 instanceof ParameterException && ((ParameterException) exc2).getErrorCode() == ErrorCode.PERMISSION_DENIED ? R.string.permission_denied : R.string.note_not_found_helpful);
                ContractNoUiActivity.LOG.logError("Couldn't view note", null);
            }
        } finally {
            // Runs on every path, including the early true return and thrown exceptions.
            this.activity.finish();
        }
        return Boolean.valueOf(z);
    }
}
