package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evernote.android.room.types.ShortcutType;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.log.AppLogger;
import intents.NoteListIntents;

/**
 * The home drawer of the drawer shells: an upgrade row for accounts that can upgrade, then the
 * groups of the main screen (all notes, notebooks, the account's shortcuts, tags, shared with me,
 * work chat). A group opens its list in the main screen; the shortcuts group opens to its shortcuts.
 */
public class HomeDrawerFragment extends EvernoteFragment {
    public static final AppLogger LOG = AppLogger.forClass(HomeDrawerFragment.class);

    /** Group ids, the values of the drawer's group kinds (1 for the first). */
    static final int GROUP_ALL_NOTES = 1;
    static final int GROUP_NOTEBOOKS = 2;
    static final int GROUP_SHORTCUTS = 3;
    static final int GROUP_TAGS = 4;
    static final int GROUP_SHARED = 5;
    static final int GROUP_WORK_CHAT = 6;

    final List<GroupItem> groups = new ArrayList<>();
    ExpandableListView itemsListView;
    DrawerLayout drawerLayout;
    View drawerContainer;
    GroupItem workChatItem;
    private HomeDrawerAdapter adapter;
    private int selectedFragmentId = 2100;

    /** One row of the drawer; children for a group that opens to a list of its own. */
    public static class GroupItem {
        public final int id;
        final int fragmentId;
        @StringRes
        final int title;
        public boolean expanded;
        @Nullable
        public List<Object> children;
        /** The count shown at the row's end; null for none. */
        @Nullable
        public String items;

        GroupItem(int id, int fragmentId, @StringRes int title) {
            this.id = id;
            this.fragmentId = fragmentId;
            this.title = title;
        }
    }

    /** A shortcut of the account and the screen it opens. */
    public static class ShortcutItem {
        final String title;
        @Nullable
        public final Intent shortcutIntent;

        ShortcutItem(String title, @Nullable Intent shortcutIntent) {
            this.title = title;
            this.shortcutIntent = shortcutIntent;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        itemsListView = new ExpandableListView(inflater.getContext());
        itemsListView.setId(R.id.home_drawer_list);
        adapter = new HomeDrawerAdapter(this);
        itemsListView.setAdapter(adapter);
        itemsListView.setOnChildClickListener(new HomeDrawerChildClickListener(this));
        itemsListView.setOnGroupClickListener((parent, view, groupPosition, id) -> {
            GroupItem group = (GroupItem) adapter.getGroup(groupPosition);
            if (group == null) {
                return false;
            }
            if (group.children != null) {
                group.expanded = !group.expanded;
                return false;
            }
            Intent intent = new Intent(mActivity, mActivity.getClass()).putExtra("FRAGMENT_ID", group.fragmentId)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            closeDrawer();
            selectItemFromIntent(intent, true);
            startActivity(intent);
            return true;
        });
        itemsListView.post(new HomeDrawerInitRunnable(this));
        return itemsListView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        drawerLayout = mActivity.findViewById(R.id.drawer_layout);
        drawerContainer = mActivity.findViewById(R.id.stable_drawer_container);
    }

    /** Fills the groups from the account: its shortcuts under the shortcuts group. */
    void init() {
        if (mActivity == null || getAccount() == null) {
            return;
        }
        groups.clear();
        groups.add(new GroupItem(GROUP_ALL_NOTES, 2100, R.string.all_notes));
        groups.add(new GroupItem(GROUP_NOTEBOOKS, 75, R.string.notebooks));
        GroupItem shortcuts = new GroupItem(GROUP_SHORTCUTS, 0, R.string.shortcuts);
        shortcuts.children = new ArrayList<>();
        for (Map.Entry<String, Boolean> shortcut : getAccount().getStorage().getShortcuts().entrySet()) {
            String[] typeAndId = shortcut.getKey().split("_", 2);
            shortcuts.children.add(new ShortcutItem(shortcutTitle(typeAndId[0], typeAndId[1], shortcut.getValue()),
                    shortcutIntent(typeAndId[0], typeAndId[1])));
        }
        groups.add(shortcuts);
        groups.add(new GroupItem(GROUP_TAGS, 225, R.string.tags));
        groups.add(new GroupItem(GROUP_SHARED, 4050, R.string.shared_with_me));
        workChatItem = new GroupItem(GROUP_WORK_CHAT, 3750, R.string.work_chat);
        groups.add(workChatItem);
        notifyAdapterChanged();
    }

    /** The name of what the shortcut points at: a note's title, a notebook's or tag's name; else its identifier (a stack's name). */
    private String shortcutTitle(String type, String identifier, boolean linked) {
        String title = ShortcutType.NOTE.getValue().equals(type) ? getAccount().getUiHelper().getNoteTitle(identifier, linked)
                : ShortcutType.NOTEBOOK.getValue().equals(type) ? getAccount().getProviderHelper().getNotebookName(identifier, linked)
                : ShortcutType.TAG.getValue().equals(type) ? getAccount().getWorkspaceProvider().getTagName(identifier, linked) : null;
        return title != null ? title : identifier;
    }

    /** A note shortcut opens the note; the others open the note list of what they name. */
    @Nullable
    private Intent shortcutIntent(String type, String identifier) {
        if (ShortcutType.NOTE.getValue().equals(type)) {
            return new Intent(mActivity, NoteListIntents.noteActivityClass()).putExtra("GUID", identifier);
        }
        return NoteListIntents.createAllNotesIntent(mActivity).putExtra("KEY", identifier).putExtra("SHORTCUT_TYPE", type);
    }

    /** Marks the group that shows the intent's list; refreshes the rows when asked. */
    public void selectItemFromIntent(@Nullable Intent intent, boolean refresh) {
        if (intent != null && intent.hasExtra("FRAGMENT_ID")) {
            selectedFragmentId = intent.getIntExtra("FRAGMENT_ID", selectedFragmentId);
        }
        if (refresh) {
            notifyAdapterChanged();
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /** Opens a screen for the given fragment, for a result when requestCode is above 0. */
    public void launchIntent(EvernoteFragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        launchActivity(fragment, intent, requestCode, options);
    }

    /** A sync finished or failed: the counts and shortcuts may have changed. */
    @Override
    public boolean handleSyncEvent(@Nullable android.content.Context context, @Nullable Intent intent) {
        if (isAttachedToActivity()) {
            init();
        }
        return false;
    }

    /** The drawer's rows: the upgrade row first for an account that can upgrade, then the groups. */
    public static class HomeDrawerAdapter extends BaseExpandableListAdapter {
        final HomeDrawerFragment fragment;

        HomeDrawerAdapter(HomeDrawerFragment fragment) {
            this.fragment = fragment;
        }

        private boolean showsUpsell() {
            return fragment.getAccount() != null && !fragment.getAccount().info().isPremium();
        }

        private int offset() {
            return showsUpsell() ? 1 : 0;
        }

        @Override
        public int getGroupCount() {
            return fragment.groups.size() + offset();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            GroupItem group = (GroupItem) getGroup(groupPosition);
            return group == null || group.children == null ? 0 : group.children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            int index = groupPosition - offset();
            return index < 0 ? null : fragment.groups.get(index);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ((GroupItem) getGroup(groupPosition)).children.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            GroupItem group = (GroupItem) getGroup(groupPosition);
            if (group == null) {
                View view = inflater.inflate(R.layout.home_drawer_row, parent, false);
                UpsellHolder holder = new UpsellHolder(this, view);
                holder.title.setText(R.string.upgrade);
                view.setOnClickListener(new HomeDrawerUpsellClickListener(holder));
                return view;
            }
            View view = inflater.inflate(R.layout.home_drawer_row, parent, false);
            TextView title = view.findViewById(R.id.title);
            TextView count = view.findViewById(R.id.count);
            title.setText(group.title);
            count.setText(group.items);
            view.setSelected(group.fragmentId != 0 && group.fragmentId == fragment.selectedFragmentId);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_drawer_row, parent, false);
            ((TextView) view.findViewById(R.id.title)).setText(((ShortcutItem) getChild(groupPosition, childPosition)).title);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /** The upgrade row. */
        public static class UpsellHolder {
            final HomeDrawerAdapter adapter;
            final TextView title;

            UpsellHolder(HomeDrawerAdapter adapter, View view) {
                this.adapter = adapter;
                this.title = view.findViewById(R.id.title);
            }
        }

        /** A promotion's row, with the icon its link names. */
        public static class PromotionViewHolder {
            final ImageView icon;

            PromotionViewHolder(View view) {
                this.icon = view.findViewById(R.id.icon);
            }
        }
    }
}
