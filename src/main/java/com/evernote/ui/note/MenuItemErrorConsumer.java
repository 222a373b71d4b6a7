/*
 * RxJava error consumer for one menu item: it logs the throwable to the fragment's logger and
 * disables the item, so a failed stream leaves that item disabled.
 */
package com.evernote.ui.note;

import android.view.MenuItem;
import io.reactivex.functions.Consumer;

class MenuItemErrorConsumer implements Consumer {

    final CeNoteFragment fragment;

    final MenuItem menuItem;

    MenuItemErrorConsumer(CeNoteFragment ceNoteFragment, MenuItem menuItem) {
        this.fragment = ceNoteFragment;
        this.menuItem = menuItem;
    }

    @Override
    public void accept(Object obj) throws Exception {
        Throwable th = (Throwable) obj;
        CeNoteFragment.LOG.logError(th, null);
        this.fragment.setMenuItemEnabled(this.menuItem, false);
    }
}
