package com.evernote.util;

import android.view.Menu;
import android.view.MenuItem;

/** Menu helpers. */
public final class MenuUtils {
    private MenuUtils() {
    }

    /** Shows the items that have an icon in the bar, as far as there is room. */
    public static void prepare(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
    }
}
