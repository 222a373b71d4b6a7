/*
 * Builds the menu shown for a text selection, replacing the system items with the app's own and
 * keeping paste only if the system offered it. Creating the mode asks the ToolbarManager to
 * auto-show the formatting bar and keeps the Runnable it returns, which runs when the mode ends;
 * the format item toggles the bar.
 */
package com.evernote.note.composer.richtext;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obnevio.lightnote.R;

/**
 * The callback for the menu that pops up on selections
 */

/* package */ class ActionModeCallback implements ActionMode.Callback {

    private final ToolbarManager toolbar;
    private Runnable pendingCleanup;

    public ActionModeCallback(ToolbarManager toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.format) {
            toolbar.toggleVisibility();
            return true;
        } 

        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        MenuInflater inflater = mode.getMenuInflater();

        // Read before menu.clear() below drops the system items, so the inflated paste entry can
        // be removed when the system had none visible.
        MenuItem item = menu.findItem(android.R.id.paste);
        boolean pasteVisible = item != null && item.isVisible();

        mode.setTitle("");
        menu.clear();
        inflater.inflate(R.menu.edittext_selection, menu);

        if (!pasteVisible) {
            menu.removeItem(android.R.id.paste);
        }

        // Kept until onDestroyActionMode; when the bar was auto-shown, running it toggles the bar
        // off again.
        pendingCleanup = this.toolbar.autoShowToolbar(false);

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (pendingCleanup != null) {
            pendingCleanup.run();
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }
}
