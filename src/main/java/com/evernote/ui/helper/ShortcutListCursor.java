package com.evernote.ui.helper;

import android.content.Intent;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * An account's shortcuts with their targets, read from the detailed shortcuts query, by row:
 * 0 order, 1 type, 2 identifier, 3 notebook guid, 4 title, 8 linked (1) or not (0), 9 linked
 * notebook name, 10 its notebook guid, 11 saved search query.
 */
public class ShortcutListCursor {

    /** A shortcut's row, and whether it is in a linked notebook (type 1) or not (0). */
    public static class ShortcutItem {
        public final int id;
        public final int type;

        ShortcutItem(int id, int type) {
            this.id = id;
            this.type = type;
        }
    }

    private final Account account;
    private final boolean reversed;
    @Nullable
    private Cursor cursor;

    public ShortcutListCursor(Account account, int reversed) {
        this.account = account;
        this.reversed = reversed != 0;
    }

    /** Reads the shortcuts; false when they can't be read. */
    public boolean open() {
        cursor = account.getNoteProvider().query(ProviderUris.Shortcuts.detailedShortcutsUri, null, null, null,
                "shortcut_order" + (reversed ? " DESC" : " ASC"));
        return cursor != null;
    }

    public void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public List<ShortcutItem> getItems() {
        List<ShortcutItem> items = new ArrayList<>();
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
            items.add(new ShortcutItem(i, cursor.getInt(8)));
        }
        return items;
    }

    @Nullable
    public String getText(int id, int column) {
        return cursor != null && cursor.moveToPosition(id) ? cursor.getString(column) : null;
    }

    /** Moves to the shortcut's row, so its columns read from it. */
    public void ensureLoaded(int id, int columns) {
        if (cursor != null) {
            cursor.moveToPosition(id);
        }
    }

    public void prepareItem(int id) {
        ensureLoaded(id, 0);
    }

    public void prepareLabel(int id) {
        ensureLoaded(id, 0);
    }

    public void refreshItem(int id) {
        ensureLoaded(id, 0);
    }

    @Nullable
    public ShortcutType getType(int id) {
        return ShortcutType.Companion.fromValue(getText(id, 1));
    }

    @Nullable
    public String getGuid(int id) {
        return getText(id, 2);
    }

    @Nullable
    public String getTitle(int id) {
        return getText(id, 4);
    }

    @Nullable
    public String getName(int id) {
        return getTitle(id);
    }

    /** A stack's shortcut names the stack itself. */
    @Nullable
    public String getStackTitle(int id) {
        return getGuid(id);
    }

    /** The title, or the kind of shortcut when it has none. */
    @Nullable
    public String getDefaultLabel(int id) {
        String title = getTitle(id);
        return title != null ? title : getText(id, 1);
    }

    public int getSortKey(int id) {
        String order = getText(id, 0);
        return order == null ? 0 : Integer.parseInt(order);
    }

    /** How many notes the shortcut's notebook or tag holds; 0 for other shortcuts. */
    public int getCount(int id) {
        ShortcutType type = getType(id);
        String guid = getGuid(id);
        if (type == null || guid == null) {
            return 0;
        }
        String selection;
        switch (type) {
            case NOTEBOOK:
                selection = "notebook_guid=? AND is_active=1";
                break;
            case TAG:
                selection = "guid IN (SELECT note_guid FROM note_tag WHERE tag_guid=?) AND is_active=1";
                break;
            default:
                return 0;
        }
        try (Cursor c = account.getNoteProvider().query(ProviderUris.Notes.notesUri, new String[]{"guid"}, selection, new String[]{guid}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /** Opens the shortcut: the note, or the list of the notebook, stack, tag or search. */
    @Nullable
    public Intent getIntent(int id) {
        ShortcutType type = getType(id);
        String guid = getGuid(id);
        if (type == null) {
            return null;
        }
        Intent intent;
        if (type == ShortcutType.NOTE) {
            intent = new Intent(Intent.ACTION_VIEW, ProviderUris.Notes.noteUriFor(guid));
        } else {
            intent = new Intent(Evernote.getAppContext(), DrawerNoteListActivity.class);
            intent.putExtra("NAME", getTitle(id));
            switch (type) {
                case NOTEBOOK:
                    intent.putExtra("FILTER_BY", NoteFilter.FILTER_NOTEBOOK).putExtra("KEY", guid);
                    break;
                case STACK:
                    intent.putExtra("FILTER_BY", NoteFilter.FILTER_STACK).putExtra("KEY", guid);
                    break;
                case TAG:
                    intent.putExtra("FILTER_BY", NoteFilter.FILTER_TAG).putExtra("KEY", guid);
                    break;
                case SAVED_SEARCH:
                    intent.putExtra("FILTER_BY", NoteFilter.FILTER_SEARCH).putExtra("KEY", getText(id, 11));
                    break;
                default:
                    intent.putExtra("FILTER_BY", type == ShortcutType.BUSINESS_TRASH ? NoteFilter.FILTER_BUSINESS_TRASH : NoteFilter.FILTER_TRASH);
            }
            if ("1".equals(getText(id, 8))) {
                intent.putExtra("LINKED_NB", getText(id, 10));
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Global.accountManager().putAccount(intent, account);
        return intent;
    }
}
