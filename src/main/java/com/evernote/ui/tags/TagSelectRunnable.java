/*
 * When run, asks the tags fragment behind the given SelectionHandler to open the tag whose guid
 * was captured at construction.
 */
package com.evernote.ui.tags;

class TagSelectRunnable implements Runnable {
    private final TagsListFragment.SelectionHandler owner;
    private final String tag;

    TagSelectRunnable(TagsListFragment.SelectionHandler owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void run()
    {
        owner.fragment.openTagByGuid(tag);
    }
}
