/*
 * A click opens the tag suggestion list: it hides the toggle view, shows the list and its title
 * container, and records listOpen as true.
 */
package com.evernote.ui;

import android.view.View;

class TagEditShowListener implements View.OnClickListener {
    final TagEditDialogFragment tagFragment;

    TagEditShowListener(TagEditDialogFragment tagFragment) {
        this.tagFragment = tagFragment;
    }

    @Override
    public void onClick(View v) {
        this.tagFragment.toggleListView.setVisibility(View.GONE);
        this.tagFragment.suggestionList.setVisibility(View.VISIBLE);
        this.tagFragment.listTitleContainer.setVisibility(View.VISIBLE);
        this.tagFragment.listOpen = true;
    }
}
