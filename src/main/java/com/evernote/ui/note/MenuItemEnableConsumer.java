/*
 * RxJava consumer that enables or disables one of the fragment's menu items according to each
 * Boolean value it receives.
 */
package com.evernote.ui.note;

import android.view.MenuItem;
import io.reactivex.functions.Consumer;

class MenuItemEnableConsumer implements Consumer {

    final CeNoteFragment fragment;

    final MenuItem menuItem;

    MenuItemEnableConsumer(CeNoteFragment ceNoteFragment, MenuItem menuItem) {
        this.fragment = ceNoteFragment;
        this.menuItem = menuItem;
    }

    @Override
    public void accept(Object obj) throws Exception {
        // A non-Boolean value fails this cast, and a null value fails when it is unboxed below.
        Boolean enabled = (Boolean) obj;
        this.fragment.setMenuItemEnabled(this.menuItem, enabled.booleanValue());
    }
}
