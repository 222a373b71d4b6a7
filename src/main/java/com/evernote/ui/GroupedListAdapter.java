/*
 * Shows grouped note data as one flat list, where each group takes a header row followed by its
 * itemCount child rows. Group layout (rawPosition, startOffset, itemCount) comes from the
 * NoteListCache. Views, view types, ids and child objects come from the GroupDataSource, which
 * also receives the selection, search and filter changes. Positions are translated both ways: a
 * flat row becomes a group and child index for rendering, and a child offset becomes a flat row
 * for selection. setData and reset swap tree and groups and invalidate cachedCount.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evernote.client.Account;
import com.evernote.ui.helper.GroupDataSource;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.ui.helper.NoteListCallbacks;
import com.evernote.ui.helper.ThumbnailLoader;

import app.log.AppLogger;

import java.util.Collection;
import java.util.List;

/**
 * Adapter class to wrap data for List View
 *
 */
public class GroupedListAdapter extends BaseAdapter implements ThumbnailLoader.ThumbnailListener {

    private static final AppLogger LOGGER = AppLogger.forClass(GroupedListAdapter.class);

    /**
     * May be null, which makes getCount return 0 and updateOffsets do nothing.
     */
    protected List<NoteListCache.NoteGroup> groups;

    /**
     * Guards tree, groups and cachedCount in reset, getCount and setData; the other lookups read
     * them without it.
     */
    protected final Object lock = new Object();
    private GroupDataSource dataSource;
    protected NoteListCache tree = null;

    /**
     * Total flat row count, or -1 when getCount must recompute it.
     */
    private int cachedCount = -1;

    /**
     * The callbacks must be a NoteListCache, otherwise the cast throws ClassCastException.
     */
    public GroupedListAdapter(NoteListCallbacks callbacks, GroupDataSource dataSource) {
        this.dataSource = dataSource;
        tree = (NoteListCache) callbacks;
        groups = tree.getGroups();
        updateOffsets();
    }

    /**
     * Sets each group's header row to the number of groups before it plus all their children. With
     * item counts 3 and 2, headers land at rows 0 and 4, and rows 1-3 and 5-6 are children.
     */
    private void updateOffsets() {
        if(groups == null) {
            return;
        }
        int index = 0;
        int offset = 0;
        for(NoteListCache.NoteGroup ng : groups) {
            ng.rawPosition = index + offset;
            offset += ng.itemCount;
            index++;
        }
    }

    @Override
    public void onThumbnailReady(String tag, int index, Object data) {
        dataSource.onThumbnailReady(tag, index, data);
    }

    /**
     * With the tree dropped, getCount returns 0 and the position lookups return 0 until setData
     * supplies a new cache; groups is kept but ignored.
     */
    public void reset() {
        synchronized (lock) {
            if (dataSource != null) {
                dataSource.reset();
            }
            tree = null;
            cachedCount = -1;
        }
    }

    public Account getAccount() {
        return dataSource.getAccount();
    }

    public int getGroupCount() {
        return dataSource.getGroupCount();
    }

    /**
     * Subtracts the group's header row, then one more for the header itself; with headers at 0 and
     * 4, row 6 becomes child 1 of group 1. Returns 0 when no cache is set.
     */
    public int getChildId(int position) {
        if(tree == null) {
            return 0;
        }

        final int groupIndex = tree.findGroupIndex(position, groups);
        NoteListCache.NoteGroup ng = getGroup(groupIndex);

        final int raw = position - ng.rawPosition;
        final int localIdx = raw-1;

        return dataSource.getChildId(groupIndex, localIdx);
    }

    @Override
    public int getCount() {
        synchronized (lock) {
            if (groups == null || tree == null) {
                // if we have a null set
                return 0;
            }
            // Groups plus all children, 2 + 3 + 2 = 7 in the example above, cached until setData
            // or reset clears it.
            if (cachedCount >= 0) {
                return cachedCount;
            }
            int total = groups.size();
            for (NoteListCache.NoteGroup group : groups) {
                total += group.itemCount;
            }
            cachedCount = total;
            return total;
        }
    }

    /**
     * Header rows yield a pair of the row and the data source's group. Child rows yield a pair of
     * an index into the data source's children and that child. The index is startOffset plus the
     * child's place in the group: with startOffset 3, row 6 under header row 4 maps to 3 + 1 = 4.
     */
    @Override
    public Object getItem(int position) {
        // we have to check if the item is a group or not first of all
        final int groupIdx = getGroupIndex(position);
        int startIdx = 0;
        if (!(getGroup(groupIdx).rawPosition == position)) {
            // we have to recalculate the item
            startIdx = getGroup(groupIdx).startOffset;
            startIdx += (position - getGroup(getGroupIndex(position)).rawPosition) - 1;
        } else {
            startIdx = position;
        }
        return (getGroup(groupIdx).rawPosition == position)
                ? Pair.create(position, dataSource.getGroup(groupIdx))
                : Pair.create(startIdx, dataSource.getChild(startIdx));
    }

    @Override
    public long getItemId(int position) {
        // Row positions double as ids; they shift when data changes, and hasStableIds reports
        // false.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        final int groupIdx = getGroupIndex(position);
        final NoteListCache.NoteGroup group = getGroup(groupIdx);
        final int start = group.rawPosition;
        if (start == position) {
            return dataSource.getGroupType(groupIdx);
        }
        // The child index is counted after the header row, so the first child is 0.
        return dataSource.getChildType(groupIdx, position - start - 1);
    }

    /**
     * Returning false makes the list consult isEnabled for each row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows of view type 0 or 1 are disabled and cannot be clicked or selected; higher types
        // are enabled.
        return getItemViewType(position) > 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int groupIdx = getGroupIndex(position);
        final NoteListCache.NoteGroup group = getGroup(groupIdx);
        final int start = group.rawPosition;
        if (start == position) {
            return dataSource.getGroupView(groupIdx, false, convertView, parent);
        }
        final int childIdx = position - start - 1;
        // Flags the final child so the data source can draw it as the end of its group.
        final boolean isLast = childIdx == group.itemCount - 1;
        return dataSource.getChildView(groupIdx, childIdx, isLast, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // group and child view types together
        return 4;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // A missing cache counts as empty, and so does a single group with no children.
        return (tree == null || groups == null || groups.size() == 0 || (groups.size() == 1 && groups.get(0).itemCount == 0));
    }

    public NoteListCache.NoteGroup getGroup(int position) {
        return groups.get(position);
    }

    public int getGroupIndex(int position) {
        // Returns 0 rather than failing when no cache is set.
        if(tree == null) {
            return 0;
        }
        return tree.findGroupIndex(position, groups);
    }

    /**
     * @param position index in the raw array
     * @return index of an item group or -1 if not found
     */
    public int findGroupForPosition(int position) {
        int currentGroup = 0;
        if (groups == null || groups.size() == 0) {
            return -1;
        }
        // Takes a child offset, not a flat row, and stops at the first group whose startOffset +
        // itemCount exceeds it. With startOffsets 0 and 3 and counts 3 and 2, offset 4 gives group
        // 1. Offset 5 passes every group and yields -1.
        for(NoteListCache.NoteGroup ng : groups) {
            if(ng.startOffset + ng.itemCount > position) {
                break;
            }
            currentGroup++;
        }
        if (currentGroup == groups.size()) {
            return -1;
        }
        return currentGroup;
    }

    /**
     * Return position in the group to set the selection
     * @param position Position
     * @return Position in the group or -1 if not found
     */
    public int getPositionInGroup(int position) {
        final int groupIdx = findGroupForPosition(position);
        if(groupIdx < 0) {
            return -1;
        }
        final NoteListCache.NoteGroup group = groups.get(groupIdx);
        final int start = group.rawPosition;
        // Header row, plus one, plus the offset inside the group: offset 4 in the example gives 4
        // + 1 + 1 = 6, the row getChildId resolves to child 1.
        final int offset = position - group.startOffset;
        return start+1+offset;
    }

    public boolean dispatchIntent(String action, Intent intent) {
        return dataSource.dispatchIntent(action, intent);
    }

    public void changeSearchText(String extra, String text) {
        // TextUtils.equals treats two nulls as equal, so unchanged text neither reaches the data
        // source nor redraws the list.
        if(!TextUtils.equals(extra, text)) {
            dataSource.changeSearchText(extra, text);
            notifyDataSetChanged();
        }
    }

    public boolean isGroupExpanded(int groupPosition) {
        return dataSource.isGroupExpanded(groupPosition);
    }

    public boolean isGroupSelectable(int groupPos) {
        return dataSource.isGroupSelectable(groupPos);
    }

    public void setData(NoteListCallbacks businessCardCache) {
        final Runnable commitUpdate = new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        };
        // Cache, groups, offsets and count are swapped together under the lock, so getCount never
        // sees a half-updated state; a null cache clears the groups.
        synchronized (lock) {
            tree = (NoteListCache) businessCardCache;
            if (tree != null) {
                groups = tree.getGroups();
                updateOffsets();
            } else {
                groups = null;
            }
            dataSource.setData(businessCardCache);
            cachedCount = -1;
        }
        // The redraw runs after the lock is released, so listeners woken by notifyDataSetChanged
        // do not run while it is held.
        commitUpdate.run();
    }

    public void close() {
        if (dataSource != null) {
            dataSource.close();
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        dataSource.setSelectionMode(selectionMode);
    }

    public void setSearching(boolean b) {
        if (dataSource != null) {
            dataSource.setSearching(b);
        }
    }

    public void setPosition(int position) {

    }

    public void applyFilter(Collection<String> filters) {
        if (dataSource != null) {
            dataSource.applyFilter(filters);
        }
        notifyDataSetChanged();
    }

    public void setExtra(final Object extra) {
        if (dataSource != null) {
            dataSource.setExtra(extra);
            notifyDataSetChanged();
        }
    }

    public void setCheckedIds(Collection<String> ids) {
        if (dataSource != null) {
            dataSource.setCheckedIds(ids);
        }
        notifyDataSetChanged();
    }

    public void expandAll() {
        if (dataSource != null) {
            dataSource.expandAll();
        }
    }

    public void clearSelection() {
        if (dataSource != null) {
            dataSource.clearSelection();
        }
    }
}
