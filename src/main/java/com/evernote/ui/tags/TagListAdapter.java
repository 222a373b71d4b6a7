/*
 * Turns a tag tree into list rows and hands every row action to TagsListFragment, which holds the
 * multi-select state and the picked tags. The row count comes from the tree, and is zero while
 * there is none. setData swaps the tree and refreshes the rows, while setFilterMode only changes
 * the flag. getView rebinds every part of a row each time it is called, so recycled rows never
 * show an earlier tag's state.
 */
package com.evernote.ui.tags;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.ui.helper.CursorListBase.TagNode;
import com.obnevio.lightnote.R;

import tagtree.TagTree;

/**
 * The tag screen's rows: each tag's name and note count, and an arrow into its sub tags. A tap
 * opens the tag's notes (or, in multi-select, picks it), a long tap starts multi-select.
 */
public class TagListAdapter extends BaseAdapter {

    /** A tag as the screen keeps it picked: its guid and name, and where it lives. */
    public static class TagItem implements Cloneable {
        public String guid;
        public String name;
        public boolean isPersonal;
        public boolean isLinked;
        public boolean isBusiness;
        @Nullable
        public String linkedNotebookGuid;

        /**
         * Maps node.type 1, 2 and 3 to the personal, linked and business flags; any other type
         * leaves all three false.
         */
        static TagItem of(TagNode node) {
            TagItem item = new TagItem();
            item.guid = node.guid;
            item.name = node.name;
            item.isPersonal = node.type == 1;
            item.isLinked = node.type == 2;
            item.isBusiness = node.type == 3;
            item.linkedNotebookGuid = node.linkedNotebookGuid;
            return item;
        }

        @Override
        public TagItem clone() {
            try {
                // A shallow copy, enough here because the fields are only strings, which cannot
                // change, and booleans.
                return (TagItem) super.clone();
            } catch (CloneNotSupportedException e) {
                // The class implements Cloneable, so this branch cannot be reached.
                throw new AssertionError(e);
            }
        }

        /**
         * The keys are fixed, so each item needs a bundle of its own: a second item saved to the
         * same bundle overwrites the first.
         */
        public void saveToBundle(Bundle bundle) {
            bundle.putString("guid", guid);
            bundle.putString("name", name);
            bundle.putBoolean("personal", isPersonal);
            bundle.putBoolean("linked", isLinked);
            bundle.putBoolean("business", isBusiness);
            bundle.putString("linked_notebook_guid", linkedNotebookGuid);
        }

        /**
         * Missing keys read back as null strings and false flags.
         */
        public static TagItem fromBundle(Bundle bundle) {
            TagItem item = new TagItem();
            item.guid = bundle.getString("guid");
            item.name = bundle.getString("name");
            item.isPersonal = bundle.getBoolean("personal");
            item.isLinked = bundle.getBoolean("linked");
            item.isBusiness = bundle.getBoolean("business");
            item.linkedNotebookGuid = bundle.getString("linked_notebook_guid");
            return item;
        }
    }

    private final LayoutInflater inflater;
    private final TagsListFragment fragment;
    @Nullable
    private TagTree tree;
    private boolean filterMode;

    public TagListAdapter(Context context, Account account, TagsListFragment fragment, @Nullable TagTree tree, int sortOrder, boolean filterMode) {
        this.inflater = LayoutInflater.from(context);
        this.fragment = fragment;
        this.tree = tree;
        this.filterMode = filterMode;
    }

    /** A new tree (null for none) and filter mode; the rows follow the tree's own order. */
    public void setData(@Nullable TagTree tree, int sortOrder, boolean filterMode) {
        this.tree = tree;
        this.filterMode = filterMode;
        // Makes the list ask for its count and rows again from the new tree.
        notifyDataSetChanged();
    }

    /** In filter mode the rows show no arrow into sub tags: they are listed flat. */
    public void setFilterMode(boolean filterMode) {
        // No refresh is requested, so the arrows change the next time the rows are bound.
        this.filterMode = filterMode;
    }

    @Override
    public int getCount() {
        return tree == null ? 0 : tree.getCount();
    }

    @Override
    public TagNode getItem(int position) {
        // Callers must stay below getCount; with no tree there is no row to ask for.
        return tree.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.tags_list_item, parent, false);
        final TagNode node = getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(node.name);
        ((TextView) row.findViewById(R.id.note_count)).setText(String.valueOf(node.noteCount));
        View subTags = row.findViewById(R.id.sub_tags);
        // The arrow shows only for a tag with children, and never in filter mode.
        subTags.setVisibility(!filterMode && !node.children.isEmpty() ? View.VISIBLE : View.GONE);
        // The position is captured at bind time; the listener is set again on every bind, so it
        // matches the row's current tag.
        subTags.setOnClickListener(v -> fragment.showSubTags(position));
        // A row is marked when multi-select is on and the fragment's picked tags contain this
        // tag's guid.
        row.setActivated(fragment.isMultiSelectMode() && fragment.getSelectedTags().containsKey(node.guid));
        row.setOnClickListener(v -> fragment.toggleTagSelection(TagItem.of(node)));
        row.setOnLongClickListener(v -> {
            fragment.startMultiSelect(TagItem.of(node));
            // Returning true consumes the long press, so no ordinary tap follows it.
            return true;
        });
        return row;
    }
}
