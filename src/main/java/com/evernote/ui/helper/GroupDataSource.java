/*
 * Adapts a NoteListCache to a grouped list. A note's flat position is its group's startOffset plus
 * its index within the group, and that position is used to look up its guid, title and notebook.
 * Guids checked here, along with the fragment's own selection, mark rows as activated. setData
 * swaps in a cache and reset drops it; with no cache, getGroupCount is 0. Thumbnail callbacks post
 * a redraw of the fragment's adapter through the given handler.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.ui.NoteListFragment;
import com.obnevio.lightnote.R;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rows of a grouped note list: one header per group (a date, a notebook, a letter) and one row
 * per note with its title and notebook. Selected notes show checked.
 */
public class GroupDataSource {
    /** Header rows are not clickable; note rows are (GroupedListAdapter enables types above 1). */
    static final int TYPE_HEADER = 0;
    static final int TYPE_NOTE = 2;

    private final Activity activity;
    private final Account account;
    private final NoteListFragment fragment;
    private final Map<String, Object> avatarCache;
    private final Handler handler;
    private final boolean isLinked;
    /**
     * Null until setData and again after reset. Only getGroupCount and getChild check for this;
     * getGroup, getChildId and getChildView need it set.
     */
    @Nullable
    private NoteListCache notes;
    /**
     * Guids of the checked notes. Cleared when selection mode ends.
     */
    private final Set<String> checkedIds = new HashSet<>();
    private boolean selectionMode;
    private boolean searching;
    @Nullable
    private String searchText;

    public GroupDataSource(Activity activity, Account account, NoteListFragment fragment, Map<String, Object> avatarCache,
                           Handler handler, @Nullable NoteListCache notes, boolean isLinked) {
        this.activity = activity;
        this.account = account;
        this.fragment = fragment;
        this.avatarCache = avatarCache;
        this.handler = handler;
        this.notes = notes;
        this.isLinked = isLinked;
    }

    public Account getAccount() {
        return account;
    }

    private List<NoteListCache.NoteGroup> groups() {
        return notes == null ? null : notes.getGroups();
    }

    public int getGroupCount() {
        List<NoteListCache.NoteGroup> groups = groups();
        return groups == null ? 0 : groups.size();
    }

    /** The note's position among all notes of the list. */
    public int getChildId(int groupIndex, int childIndex) {
        // For example, a group starting at offset 5 with child index 2 gives position 7.
        return groups().get(groupIndex).startOffset + childIndex;
    }

    public NoteListCache.NoteGroup getGroup(int groupIndex) {
        return groups().get(groupIndex);
    }

    /** The guid of the note at the position among all notes. */
    public String getChild(int position) {
        return notes == null ? null : notes.getGuid(position);
    }

    public int getGroupType(int groupIndex) {
        return TYPE_HEADER;
    }

    public int getChildType(int groupIndex, int childIndex) {
        return TYPE_NOTE;
    }

    public View getGroupView(int groupIndex, boolean expanded, View convertView, ViewGroup parent) {
        // A recycled view is reused only when its id shows it is a header; any other view is
        // replaced by a newly inflated one.
        View view = convertView != null && convertView.getId() == R.id.note_list_group_header ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.note_list_group_header, parent, false);
        ((TextView) view.findViewById(R.id.group_title)).setText(getGroup(groupIndex).title);
        return view;
    }

    public View getChildView(int groupIndex, int childIndex, boolean isLast, View convertView, ViewGroup parent) {
        View view = convertView != null && convertView.getId() == R.id.note_list_item ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.note_list_item, parent, false);
        int position = getChildId(groupIndex, childIndex);
        String guid = notes.getGuid(position);
        ((TextView) view.findViewById(R.id.note_title)).setText(notes.getTitle(position));
        // Only the notebook sorts' projection holds the notebook's name.
        ((TextView) view.findViewById(R.id.note_notebook)).setText(notes.projection instanceof NoteListCache.NotebookProjection
                ? notes.getNotebookName(position) : null);
        // A row shows as checked when this source or the fragment has selected its guid.
        view.setActivated(checkedIds.contains(guid) || fragment.isSelected(guid));
        return view;
    }

    public void onThumbnailReady(String tag, int index, Object data) {
        // The redraw is posted through the handler, and tag, index and data are not read. The null
        // check covers a fragment whose second adapter does not exist yet.
        handler.post(() -> {
            if (fragment.listAdapter2 != null) {
                fragment.listAdapter2.notifyDataSetChanged();
            }
        });
    }

    public boolean dispatchIntent(String action, Intent intent) {
        return false;
    }

    public void changeSearchText(String extra, String text) {
        searchText = text;
    }

    public boolean isGroupExpanded(int groupIndex) {
        return true;
    }

    public boolean isGroupSelectable(int groupIndex) {
        return false;
    }

    public void setData(NoteListCallbacks data) {
        // Only a NoteListCache is accepted; any other NoteListCallbacks fails the cast with a
        // ClassCastException.
        notes = (NoteListCache) data;
    }

    public void reset() {
        notes = null;
    }

    public void close() {
        // Empties the avatar map passed in, so any other holder of that map sees it empty too.
        avatarCache.clear();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Leaving selection mode forgets the checked notes; entering it keeps them.
        if (!selectionMode) {
            checkedIds.clear();
        }
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    /** Checks the notes whose guids are given. */
    public void applyFilter(Collection<String> filters) {
        setCheckedIds(filters);
    }

    public void setExtra(Object extra) {
        // The extra's text becomes the search text; null clears it.
        searchText = extra == null ? null : extra.toString();
    }

    public void setCheckedIds(Collection<String> ids) {
        // Replaces the checked set rather than adding to it; null leaves nothing checked.
        checkedIds.clear();
        if (ids != null) {
            checkedIds.addAll(ids);
        }
    }

    public void expandAll() {
    }

    public void clearSelection() {
        checkedIds.clear();
    }
}
