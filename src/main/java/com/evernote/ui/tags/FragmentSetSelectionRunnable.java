/*
 * When run, selects the stored position in the tags fragment's list; unlike SetSelectionRunnable,
 * it does not first check that the list view exists.
 */
package com.evernote.ui.tags;

class FragmentSetSelectionRunnable implements Runnable {
    private final TagsListFragment fragment;
    private final int position;

    FragmentSetSelectionRunnable(TagsListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run()
    {
        fragment.listView.setSelection(position);
    }
}
