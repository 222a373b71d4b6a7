package com.evernote.ui;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The picker's notebooks and stacks at the top level, and which stacks are expanded; the rows
 * shown are the top-level items with each expanded stack's notebooks after it.
 */
public class ExpandableNotebooks {
    final List<ExpandableNotebookItem> groups;
    private final Set<String> expanded = new HashSet<>();

    public ExpandableNotebooks(List<ExpandableNotebookItem> groups) {
        this.groups = groups;
    }

    public boolean isExpanded(ExpandableNotebookItem stack) {
        return expanded.contains(stack.title);
    }

    public void toggle(ExpandableNotebookItem stack) {
        if (!expanded.remove(stack.title)) {
            expanded.add(stack.title);
        }
    }

    public List<ExpandableNotebookItem> visibleRows() {
        List<ExpandableNotebookItem> rows = new ArrayList<>();
        for (ExpandableNotebookItem group : groups) {
            rows.add(group);
            if (group.isStack() && isExpanded(group)) {
                rows.addAll(group.notebooks);
            }
        }
        return rows;
    }

    /** The notebook with this guid, or else of this name, in a stack or not; null when there is none. */
    @Nullable
    public ExpandableNotebookItem findNotebook(@Nullable String guid, @Nullable String name) {
        for (ExpandableNotebookItem group : groups) {
            for (ExpandableNotebookItem item : group.isStack() ? group.notebooks : Collections.singletonList(group)) {
                if (item.guid.equals(guid) || guid == null && item.title.equals(name)) {
                    return item;
                }
            }
        }
        return null;
    }
}
