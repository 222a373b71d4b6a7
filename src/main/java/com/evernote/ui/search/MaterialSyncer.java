package com.evernote.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.publicinterface.ProviderUris;
import com.obnevio.lightnote.R;

/**
 * A section of the search screen's suggestions: the rows (type, name, query) of recent searches,
 * saved searches or the notes matching the typed text, under a header when it has one. Matching
 * rows show a search icon before their names.
 */
public class MaterialSyncer extends BaseAdapter {

    public enum ItemType {
        SIMPLE_LIST_ITEM,
        IMAGE_PREFIXED_LIST_ITEM
    }

    /** The columns that the saved searches are read with. */
    public static final class SavedSearchProjection {
        public static final String[] COLUMNS = ProviderUris.SavedSearchesTable.columns;
    }

    private final LayoutInflater inflater;
    private final ItemType itemType;
    @Nullable
    private final String header;
    @Nullable
    private Cursor cursor;
    private String searchText = "";

    public MaterialSyncer(Context context, @Nullable Cursor cursor, ItemType itemType, int type) {
        this(context, cursor, itemType, null, type);
    }

    /** The type tells saved searches (1) from recent ones (2); both read the same columns. */
    public MaterialSyncer(Context context, @Nullable Cursor cursor, ItemType itemType, @Nullable String header, int type) {
        this.inflater = LayoutInflater.from(context);
        this.cursor = cursor;
        this.itemType = itemType;
        this.header = header;
    }

    public void setSearchText(@Nullable String searchText) {
        this.searchText = searchText == null ? "" : searchText;
    }

    /** Shows these rows instead, closing the ones before. */
    public void swapCursor(@Nullable Cursor newCursor) {
        if (cursor != null && cursor != newCursor) {
            cursor.close();
        }
        cursor = newCursor;
        notifyDataSetChanged();
    }

    /** Closes the rows; the section shows none after. */
    public void release() {
        swapCursor(null);
    }

    private int rowCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    private boolean hasHeader() {
        return header != null && rowCount() > 0;
    }

    @Override
    public int getCount() {
        return rowCount() + (hasHeader() ? 1 : 0);
    }

    /** The cursor at the row, or null for the header. */
    @Override
    @Nullable
    public Object getItem(int position) {
        int row = position - (hasHeader() ? 1 : 0);
        return row >= 0 && cursor.moveToPosition(row) ? cursor : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.search_suggestion_item, parent, false);
        TextView text = view.findViewById(R.id.text);
        ImageView icon = view.findViewById(R.id.icon);
        Cursor row = (Cursor) getItem(position);
        if (row == null) {
            text.setText(header);
            icon.setVisibility(View.GONE);
            view.setEnabled(false);
            return view;
        }
        String name = row.getString(1);
        text.setText(name != null ? name : row.getString(2));
        icon.setVisibility(itemType == ItemType.IMAGE_PREFIXED_LIST_ITEM ? View.VISIBLE : View.GONE);
        view.setEnabled(true);
        return view;
    }
}
