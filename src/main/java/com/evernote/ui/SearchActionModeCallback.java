/*
 * Drives the search action mode for a SearchModeHelper. On creation it inflates the search bar,
 * wires its edit text to the helper's text watcher and hint, and puts the helper into search mode.
 * On destruction it clears the helper's mode and closes the search. Each callback first forwards
 * to the helper's optional actionModeCallback.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EditTextContainerView;
import com.obnevio.lightnote.R;

/**
 * Action mode callback.
 */
class SearchActionModeCallback implements ActionMode.Callback {

    final String initialText;

    final SearchModeHelper owner;

    SearchActionModeCallback(final SearchModeHelper owner, final String initialText) {
        this.owner = owner;
        this.initialText = initialText;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        if (this.owner.actionModeCallback != null) {
            this.owner.actionModeCallback.onActionItemClicked(mode, item);
        }
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public boolean onCreateActionMode(final ActionMode mode,
                                      final Menu menu) {
        if (this.owner.actionModeCallback != null) {
            this.owner.actionModeCallback.onCreateActionMode(mode, menu);
        }
        // Kept on the helper until onDestroyActionMode sets it back to null.
        this.owner.actionMode = mode;
        this.owner.searchContainer = (EditTextContainerView) this.owner.activity.getLayoutInflater()
                .inflate(
                        R.layout.search_actionbar_layout, null, false);
        // A null initial text keeps the search bar invisible, though it is still built and set as
        // the custom view.
        if (this.initialText == null) {
            this.owner.searchContainer.setVisibility(View.INVISIBLE);
        }
        this.owner.searchContainer.initViews();
        this.owner.searchEditText = this.owner.searchContainer.getEditText();
        // The watcher is attached before setText, so the initial text also reaches the watcher.
        this.owner.searchEditText.addTextChangedListener(this.owner.textWatcher);
        this.owner.searchEditText.setHint(this.owner.hintText);
        this.owner.searchEditText.setText(this.initialText);
        NetworkUtils.requestFocusDelayed(this.owner.searchEditText, 500L);
        mode.setCustomView(this.owner.searchContainer);
        this.owner.setSearchMode(true);
        return true;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        if (this.owner.actionModeCallback != null) {
            this.owner.actionModeCallback.onDestroyActionMode(mode);
        }
        this.owner.actionMode = null;
        this.owner.closeSearch();
        mode.setCustomView(null);
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        if (this.owner.actionModeCallback != null) {
            this.owner.actionModeCallback.onPrepareActionMode(mode, menu);
        }
        // Returning false tells the framework the menu was not changed; onActionItemClicked
        // likewise returns false, leaving the click unhandled.
        return false;
    }
}
