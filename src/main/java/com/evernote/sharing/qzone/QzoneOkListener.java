/*
 * Click handler for the confirm button: reads the builder's selectedLevel at click time and starts
 * publishing through the presenter.
 */
package com.evernote.sharing.qzone;

import android.view.View;

/**
 * ok click listener
 */
class QzoneOkListener implements View.OnClickListener {
    final YXQzoneDialogBuilder builder;

    QzoneOkListener(final YXQzoneDialogBuilder instance) {
        builder = instance;
    }

    @Override
    public void onClick(View v) {
        ((QzonePresenter) builder.presenter).publishWithPermission(builder.selectedLevel);
    }
}
