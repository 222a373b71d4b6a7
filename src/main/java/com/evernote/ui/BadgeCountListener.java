/*
 * Mirrors an unread count into the drawer's work chat item. A positive count becomes its decimal
 * text and zero or less clears it, and the list is redrawn only when that text differs from what
 * the item already holds.
 */
package com.evernote.ui;

import com.evernote.util.TextHighlightUtil;
import com.obnevio.websocket.db.UnreadCountStore;

class BadgeCountListener implements UnreadCountStore.CountListener {
    final HomeDrawerFragment fragment;

    BadgeCountListener(HomeDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountChanged(int count) {
        if (this.fragment.workChatItem != null) {
            String text;
            if (count <= 0) {
                text = null;
            } else {
                text = String.valueOf(count);
            }
            // Repeated equal counts skip the redraw. For example, count 3 arriving while the item
            // already holds "3" leaves the list views untouched.
            if (!TextHighlightUtil.contentEquals(this.fragment.workChatItem.items, text)) {
                if (count <= 0) {
                    this.fragment.workChatItem.items = null;
                } else {
                    this.fragment.workChatItem.items = String.valueOf(count);
                }
                this.fragment.itemsListView.invalidateViews();
            }
        }
    }
}
