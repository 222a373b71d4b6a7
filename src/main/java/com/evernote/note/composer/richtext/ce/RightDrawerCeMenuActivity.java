/*
 * Shows the editor's overflow items as a list screen. The items arrive as parcelled MenuItemState
 * snapshots, and updateStates keeps only the visible ones in the list that backs the adapter.
 * Disabled rows are listed but cannot be tapped. A tap returns RESULT_OK with the item's id and
 * closes the screen.
 */
package com.evernote.note.composer.richtext.ce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The rich-text editor's overflow menu as a screen of its own: it lists the visible items of the
 * "item_states" snapshot, and the enabled item tapped goes back as "item_id". The editor refreshes
 * the list through updateStates while the screen is open.
 */
public class RightDrawerCeMenuActivity extends Activity {

    /** One overflow item as the editor's toolbar menu had it. */
    public static class MenuItemState implements Parcelable {
        public int itemId;
        public String title;
        /**
         * Only filled from a parcel, never from a MenuItem; when present it replaces the title in
         * the list.
         */
        public String labelOverride;
        public boolean enabled;
        public boolean visible;

        public MenuItemState(MenuItem item) {
            itemId = item.getItemId();
            // A menu item with no title is stored as the text "null".
            title = String.valueOf(item.getTitle());
            enabled = item.isEnabled();
            visible = item.isVisible();
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them.
         */
        MenuItemState(Parcel in) {
            itemId = in.readInt();
            title = in.readString();
            labelOverride = in.readString();
            enabled = in.readInt() != 0;
            visible = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(itemId);
            dest.writeString(title);
            dest.writeString(labelOverride);
            dest.writeInt(enabled ? 1 : 0);
            dest.writeInt(visible ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            // ArrayAdapter renders each row from this text.
            return labelOverride != null ? labelOverride : title;
        }

        public static final Creator<MenuItemState> CREATOR = new Creator<MenuItemState>() {
            @Override
            public MenuItemState createFromParcel(Parcel in) {
                return new MenuItemState(in);
            }

            @Override
            public MenuItemState[] newArray(int size) {
                return new MenuItemState[size];
            }
        };
    }

    /**
     * The adapter's backing list, refilled in place by updateStates so the adapter keeps seeing
     * the same instance.
     */
    private final ArrayList<MenuItemState> shown = new ArrayList<>();
    private ArrayAdapter<MenuItemState> adapter;
    /** Set when the note changed while the menu was open. */
    boolean noteModified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<MenuItemState>(this, android.R.layout.simple_list_item_1, shown) {
            @Override
            public boolean isEnabled(int position) {
                // A disabled row is not clickable, so the item click listener never sees it.
                return getItem(position).enabled;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes shown, the same list the adapter draws, so the id matches the
            // tapped row.
            setResult(RESULT_OK, new Intent().putExtra("item_id", shown.get(position).itemId));
            finish();
        });
        setContentView(list);
        ArrayList<MenuItemState> states = getIntent().getParcelableArrayListExtra("item_states");
        // A missing extra is treated as an empty menu.
        updateStates(states != null ? states : new ArrayList<>());
    }

    /**
     * Needs the adapter from onCreate. Hidden items are dropped: for three states with one
     * invisible, two rows are shown.
     */
    public void updateStates(ArrayList<MenuItemState> states) {
        shown.clear();
        for (MenuItemState state : states) {
            if (state.visible) {
                shown.add(state);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setNoteModified() {
        noteModified = true;
    }
}
