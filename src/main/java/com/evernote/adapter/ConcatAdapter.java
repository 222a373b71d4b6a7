/*
 * Joins several section adapters, kept in a TreeMap by index, into one list. Every position-based
 * call walks the sections in ascending index, subtracting each section's count until the position
 * falls inside one, then asks that section with the local position. View types are kept distinct
 * by adding the type counts of all earlier sections. One shared observer is registered on each
 * section and turns any section change into a change of this whole adapter.
 */
package com.evernote.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.Map;
import java.util.TreeMap;

/**
 * One list made of named sections, each its own adapter, shown in the order of their indexes. A
 * section added at an index that is taken replaces the one there.
 */
public class ConcatAdapter extends BaseAdapter {

    private static final class Section {
        final String name;
        final ListAdapter adapter;

        Section(String name, ListAdapter adapter) {
            this.name = name;
            this.adapter = adapter;
        }
    }

    protected final Context context;
    /**
     * Sorted by index, so iteration order is display order whatever order sections were added in;
     * a put on a taken index returns the replaced section.
     */
    private final TreeMap<Integer, Section> sections = new TreeMap<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public ConcatAdapter(Context context) {
        this.context = context;
    }

    public void addAdapter(int index, String name, ListAdapter adapter) {
        // The old adapter is unregistered before the new one registers, so adding the same adapter
        // again at its own index does not register the shared observer twice.
        Section old = sections.put(index, new Section(name, adapter));
        if (old != null) {
            old.adapter.unregisterDataSetObserver(observer);
        }
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /** The name of the section that holds a position, null past the end. */
    public String getAdapterName(int position) {
        // Example: sections with 3 and 5 rows; position 4 skips the first (4 ≥ 3), becomes 1, and
        // lands in the second section.
        for (Section section : sections.values()) {
            if (position < section.adapter.getCount()) {
                return section.name;
            }
            position -= section.adapter.getCount();
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Section section : sections.values()) {
            count += section.adapter.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections.values()) {
            if (position < section.adapter.getCount()) {
                return section.adapter.getItem(position);
            }
            position -= section.adapter.getCount();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int types = 0;
        for (Section section : sections.values()) {
            types += section.adapter.getViewTypeCount();
        }
        // At least one type is reported, since a list view needs a positive count even when there
        // are no sections.
        return Math.max(1, types);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (Section section : sections.values()) {
            if (position < section.adapter.getCount()) {
                int type = section.adapter.getItemViewType(position);
                // Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted; others are
                // offset, e.g. type 1 of a section after one with 2 types becomes 3.
                return type < 0 ? type : typeOffset + type;
            }
            position -= section.adapter.getCount();
            typeOffset += section.adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Section section : sections.values()) {
            if (position < section.adapter.getCount()) {
                return section.adapter.isEnabled(position);
            }
            position -= section.adapter.getCount();
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Map.Entry<Integer, Section> entry : sections.entrySet()) {
            ListAdapter adapter = entry.getValue().adapter;
            if (position < adapter.getCount()) {
                return adapter.getView(position, convertView, parent);
            }
            position -= adapter.getCount();
        }
        throw new IndexOutOfBoundsException("no row at " + position);
    }
}
