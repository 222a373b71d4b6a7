/*
 * Menu callback for the rich-text composer: item clicks ask the composer's formatBar to restore
 * the editor and return false, leaving the click unconsumed; menu creation hands a non-null menu
 * to MenuUtils.prepare.
 */
package com.evernote.note.composer.richtext;

import android.view.Menu;
import android.view.MenuItem;

class ToolbarMenuCallback extends ToolbarManager.DefaultMenuCallback {

    final RichTextComposer composer;

    ToolbarMenuCallback(RichTextComposer composer) {
        this.composer = composer;
    }

    @Override
    public boolean onMenuItemClicked(MenuItem item) {
        this.composer.formatBar.onToolbarAction();
        return false;
    }

    @Override
    public void onCreateMenu(Menu menu) {
        if (menu == null) {
            return;
        }
        com.evernote.util.MenuUtils.prepare(menu);
    }
}
