/*
 * Handles a click on one row of a recent-items list. It marks the row's holder as checked, reports
 * the selection of that position to the outer fragment, and then refreshes the fragment's views,
 * in that order.
 */
package com.evernote.sharing.profile;

import android.view.View;

class RecentItemClickListener implements View.OnClickListener {

    final ProfileStartSharingFragment.ProfileRecentAdapter adapter;

    final ProfileBaseViewHolder holder;

    final int pos;

    RecentItemClickListener(ProfileStartSharingFragment.ProfileRecentAdapter adapter,
                            ProfileBaseViewHolder holder, int pos) {
        this.adapter = adapter;
        this.holder = holder;
        this.pos = pos;
    }

    @Override
    public void onClick(View v) {
        adapter.outer.setHolderChecked(holder, true);
        adapter.outer.onRecentItemSelected(pos, 1, holder, true, false, true);
        adapter.outer.refreshViews();
    }
}
