// Stand-in for expandable-check-recycler-view (com.thoughtbot.expandablecheckrecyclerview): only the
// members this app calls.
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

/** The row of a group that can be expanded and checked; a click on the row toggles its check. */
public abstract class CheckableGroupViewHolder extends RecyclerView.ViewHolder {

    private boolean expanded;

    public CheckableGroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> getCheckable().toggle());
    }

    public abstract Checkable getCheckable();

    public void expand() {
    }

    public void collapse() {
    }

    /** Expands a collapsed group and collapses an expanded one. */
    public void toggleExpanded() {
        expanded = !expanded;
        if (expanded) {
            expand();
        } else {
            collapse();
        }
    }
}
