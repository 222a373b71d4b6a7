/*
 * When the drawer reaches OPENED, scrolls the drawer list to the group whose id equals position,
 * placing it half the list's height from the top; other states, or no matching id, do nothing.
 */
package com.evernote.ui;

import android.widget.ExpandableListView;

import io.reactivex.functions.Consumer;

class ScrollToPositionConsumer implements Consumer<Object> {
    final HomeDrawerFragment fragment;
    final int position;

    ScrollToPositionConsumer(HomeDrawerFragment homeDrawerFragment, int i) {
        this.fragment = homeDrawerFragment;
        this.position = i;
    }

    @Override
    public void accept(Object state) throws Exception {
        if (state.equals(DrawerAbstractActivity.DrawerState.OPENED)) {
            // number of child rows of expanded groups, counted up to and including the current group
            int length = 0;
            for (int i = 0; i < this.fragment.groups.size(); i++) {
                HomeDrawerFragment.GroupItem groupItem = this.fragment.groups.get(i);
                int size;
                if (groupItem.expanded && groupItem.children != null) {
                    size = groupItem.children.size();
                } else {
                    size = 0;
                }
                length += size;
                if (groupItem.id == this.position) {
                    ExpandableListView expandableListView = this.fragment.itemsListView;
                    // The flat row index is the group index plus the children counted so far: with
                    // A expanded with 2 children and B collapsed, finding B at i = 1 gives 1 + 2 =
                    // 3.
                    expandableListView.smoothScrollToPositionFromTop(i + length, expandableListView.getHeight() / 2);
                    return;
                }
            }
        }
    }
}
