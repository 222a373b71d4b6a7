package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.ui.helper.ShareUtils;

import app.log.AppLogger;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shares one note (GUID, in the notebook LINKED_NB when it is a linked one) as its link: the note
 * is shared on the service, and the link goes to the app picked in ShareUtils' chooser, which
 * closes this screen. A failed share shows the failure and closes it.
 */
public class ShareDialogActivity extends EvernoteFragmentActivity implements ShareUtils.ShareDialogCallback {
    protected static final AppLogger LOG = AppLogger.forClass(ShareDialogActivity.class);

    private ShareUtils shareUtils;
    private Disposable shareDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String noteGuid = getIntent().getStringExtra("GUID");
        final String linkedNotebookGuid = getIntent().getStringExtra("LINKED_NB");
        shareUtils = new ShareUtils(this, getAccount());
        shareDisposable = Single.fromCallable(() -> {
            String url = shareUtils.startNoteSharing(noteGuid, linkedNotebookGuid);
            return url == null ? "" : url;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::shareLink, error -> {
                    LOG.logError("note share failed", error);
                    shareLink("");
                });
    }

    private void shareLink(String url) {
        if (TextUtils.isEmpty(url)) {
            shareUtils.showShareFailure();
            finish();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        shareUtils.startShare(intent, true, dialog -> finish(), this, "text/plain", null);
    }

    @Override
    protected void onDestroy() {
        if (shareDisposable != null) {
            shareDisposable.dispose();
        }
        shareUtils.onDestroy();
        super.onDestroy();
    }
}
