package com.evernote.ui.notebook;

import android.os.AsyncTask;

import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import errors.NoteSpec;
import errors.ParameterException;

/**
 * Leaves a linked notebook in the background. It returns 0 on success and -1 on any failure,
 * including when no guid is passed.
 */
class NotebookFragment$46 extends AsyncTask<String, Void, Integer> {
    final NotebookFragment this$0;

    NotebookFragment$46(NotebookFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        if (params == null || params.length < 1) {
            return Integer.valueOf(-1);
        }
        String guid = params[0];
        try {
            ProviderCacheUtils.leaveLinkedNotebook(this.this$0.getAccount(), EvernoteService.getSession2(this.this$0.mActivity, this.this$0.getAccount().getInfo()), this.this$0.mActivity.getApplicationContext(), guid);
            NotebookFragment.LOG.logDebug("unlinked shared notebook: 0", null);
            // A sync is started only after leaving succeeds; a failure returns before reaching it.
            SyncService.startSync(this.this$0.mActivity.getApplicationContext(), null, "unlinkNotebook," + getClass().getName());
            return Integer.valueOf(0);
        } catch (ParameterException e) {
            NotebookFragment.LOG.logError("Can't Link Notebook", e);
            return Integer.valueOf(-1);
        } catch (d_2 e2) {
            NotebookFragment.LOG.logError("Can't Link Notebook", e2);
            return Integer.valueOf(-1);
        } catch (NoteSpec e3) {
            NotebookFragment.LOG.logError("Can't Link Notebook", e3);
            return Integer.valueOf(-1);
        } catch (Exception e4) {
            NotebookFragment.LOG.logError("Can't Link Notebook", e4);
            return Integer.valueOf(-1);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (this.this$0.isAttachedToActivity()) {
            // A negative result shows an error chosen by network state. Unlike the link task, it
            // is shown only while the fragment is resumed.
            if (result.intValue() < 0) {
                if (NetworkUtils.isNetworkUnavailable(this.this$0.mActivity)) {
                    this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.unlinking_notebook_error_no_network);
                } else {
                    this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.unlinking_notebook_error);
                }
                this.this$0.showDialogIfResumed(92);
                return;
            }
            ToastUtils.showToastWithGravity(R.string.unlinking_notebook_success, 1, 0);
        }
    }
}
