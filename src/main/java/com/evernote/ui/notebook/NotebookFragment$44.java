package com.evernote.ui.notebook;

import app.note.NoteList;
import app.note.UserResult;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NotebookRecord;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.lightnote.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import errors.ErrorCode;
import errors.NoteSpec;
import errors.ParameterException;

/**
 * Loads the notebook named by a share link in the background. A null result means no link is
 * offered; linkResult then chooses the error text in onPostExecute, and 0 falls back to a message
 * based on network state.
 */
class NotebookFragment$44 extends AsyncTask<Uri, Void, NotebookRecord> {
    // 1: already linked, 2: owned by this user, 3: shared with another user, 4: invalid auth
    int linkResult;
    final NotebookFragment this$0;

    NotebookFragment$44(NotebookFragment this$0) {
        super();
        this.linkResult = 0;
        this.this$0 = this$0;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown here and removed in onPostExecute once the fragment is still attached.
        this.this$0.showDialog(89);
    }

    @Override
    protected NotebookRecord doInBackground(Uri... params) {
        NotebookRecord linkedNotebookInfo = null;
        try {
            EvernoteSession session = EvernoteService.getSession2(this.this$0.mActivity, this.this$0.getAccount().getInfo());
            Uri uri = params[0];
            if (uri == null) {
                return null;
            }
            String path = uri.getPath();
            // Takes the first four non-slash segments of the path. The leading slash is skipped,
            // so "/a/b/c/d" gives group 2 "b" and group 4 "d". With extra leading segments,
            // "/x/a/b/c/d" gives "a" and "c".
            Matcher m2 = Pattern.compile("([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)").matcher(path);
            if (!m2.find()) {
                return null;
            }
            String secondCap = m2.group(2);
            String fourthCap = m2.group(4);
            if (TextUtils.isEmpty(secondCap) || TextUtils.isEmpty(fourthCap)) {
                return null;
            }
            linkedNotebookInfo = session.getLinkedNotebookInfo(secondCap, fourthCap);
            UserResult linkedNotebook = linkedNotebookInfo.linkedNotebook;
            NoteList notebook = linkedNotebookInfo.notebook;
            if (!(notebook == null || notebook.getContact() == null)) {
                this.this$0.joinNotebookName = SyncService.getNotebookName(linkedNotebookInfo.notebook, linkedNotebook.getUsername());
            }
            // Checked after the network call so a cancelled task skips the linked-status and
            // local-provider checks.
            if (isCancelled()) {
                return null;
            }
            if (linkedNotebook == null) {
                return null;
            }
            // Linking again is refused with code 1, and no record is returned.
            if (session.isNotebookLinked(linkedNotebook)) {
                this.linkResult = 1;
                return null;
            }
            Cursor cursor = null;
            try {
                Account account = this.this$0.getAccount();
                // Without an account no local lookup is made, so the ownership check is skipped
                // and linking continues.
                if (account == null) {
                    cursor = null;
                } else {
                    cursor = account.provider().query(ProviderUris.Notebooks.notebooksUri, null, "guid=?", new String[]{linkedNotebook.getGuid()}, null);
                }
                // A local notebook with this guid means the user owns it, so linking is refused
                // with code 2.
                if (cursor != null && cursor.getCount() > 0) {
                    this.linkResult = 2;
                    return null;
                }
            } catch (Exception ex) {
                NotebookFragment.LOG.logError("Exception querying for linked notebook", ex);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The record handed to the join dialog carries no guid for the linked notebook.
            linkedNotebookInfo.linkedNotebook.setGuid(null);
            return linkedNotebookInfo;
        } catch (ParameterException e) {
            // Every failure path returns whatever was fetched before the error. It is null when
            // getLinkedNotebookInfo itself failed.
            ParameterException e2 = e;
            if (ErrorCode.PERMISSION_DENIED == e2.getErrorCode()) {
                // Only a permission denial on this parameter maps to code 3. Any other denial
                // keeps code 0 and gets the generic message.
                if ("SharedNotebook.username".equals(e2.getParameter())) {
                    this.linkResult = 3;
                }
            } else if (ErrorCode.INVALID_AUTH == e2.getErrorCode()) {
                this.linkResult = 4;
            }
            NotebookFragment.LOG.logError("Can't Link Notebook", e2);
            return linkedNotebookInfo;
        } catch (NoteSpec e3) {
            NotebookFragment.LOG.logError("Can't Link Notebook", e3);
            return linkedNotebookInfo;
        } catch (d_2 e4) {
            NotebookFragment.LOG.logError("Can't Link Notebook", e4);
            return linkedNotebookInfo;
        } catch (Exception exception2) {
            NotebookFragment.LOG.logError("Can't Link Notebook", exception2);
            return linkedNotebookInfo;
        }
    }

    @Override
    protected void onPostExecute(NotebookRecord notebook) {
        // A detached fragment gets no dialog or message changes.
        if (this.this$0.isAttachedToActivity()) {
            this.this$0.removeDialog(89);
            this.this$0.linkingNotebook = false;
            // The specific linkResult codes take priority. Only when none is set does network
            // availability pick between the two generic messages.
            if (notebook == null || notebook.linkedNotebook == null) {
                if (this.linkResult == 1) {
                    this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_already_linked);
                } else if (this.linkResult == 2) {
                    this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_owner_error);
                } else if (this.linkResult == 3) {
                    this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_other_user_error);
                } else if (this.linkResult == 4) {
                    this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_invalid_auth_error);
                } else if (NetworkUtils.isNetworkUnavailable(this.this$0.mActivity)) {
                    this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_failed_to_retrieve_no_network);
                } else {
                    this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_failed_to_retrieve);
                }
                this.this$0.clearLaunchAction("ACTION_LINK_NOTEBOOK");
                this.this$0.showDialog(92);
                return;
            }
            this.this$0.joinInvitation = notebook;
            this.this$0.showDialog(90);
        }
    }
}
