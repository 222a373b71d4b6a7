/*
 * Dismisses a NoteAttachmentDialog when its list is pulled down far enough. Only events whose
 * first int argument is 0 are used, and the first child's top is compared with the dialog's stored
 * lastTop.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AbsListView;

class DialogScrollListener extends AbstractScrollListener {
    final NoteAttachmentDialog dialog;

    DialogScrollListener(NoteAttachmentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onScrollDirection(AbsListView absListView, int i, int i1, int i2, int i3) {
        if (i == 0) {
            View firstViewChild = absListView.getChildAt(0);
            if (firstViewChild == null) {
                return;
            }

            int top = firstViewChild.getTop();
            int lastTop = dialog.lastTop;
            // Integer.MAX_VALUE means there is no earlier reading. For example, lastTop 0 and top
            // 200 give diff -200, which is below -150, so the dialog closes.
            if (lastTop != Integer.MAX_VALUE) {
                int diff = lastTop - top;
                if (diff < -150) {
                    dialog.dismiss();
                }
            }

            dialog.lastTop = top;
        }
    }
}
