/*
 * Sets the close button's image to the close icon; setCloseIcon posts it to the button's own queue
 * so the change runs on the UI thread.
 */
package com.evernote.officialnotebook.ui;

import com.obnevio.lightnote.R;

/**
 * 加载关闭按钮的具体操作
 */
class CloseIconRunnable implements Runnable {

    final OfficialNotebookWebActivity activity;

    CloseIconRunnable(OfficialNotebookWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.closeButton.setImageResource(R.drawable.ic_action_close);
    }
}
