package com.evernote.sharing.qzone;

import android.view.View;

/**
 * Cancels a publish in progress: the worker sees the flag before it sends the body, and the
 * dialog closes.
 */
class CancelSendListener implements View.OnClickListener {
    final QzonePresenter presenter;

    CancelSendListener(QzonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.cancelled = true;
        presenter.dialog.dismiss();
    }
}
