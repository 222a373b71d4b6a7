/*
 * Selects a list position in the tags fragment reached through a SelectionHandler, and does
 * nothing if that fragment has no list view when it runs.
 */
package com.evernote.ui.tags;

class SetSelectionRunnable implements Runnable {
    private final TagsListFragment.SelectionHandler owner;
    private final int position;

    SetSelectionRunnable(TagsListFragment.SelectionHandler owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run()
    {
        if (owner.fragment.listView != null){
            owner.fragment.listView.setSelection(position);
        }
    }
}
