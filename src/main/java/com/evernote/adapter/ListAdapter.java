package com.evernote.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.TreeMap;

/**
 * A list of sections, each an adapter of its own, shown one after another in their order. A
 * change in a section changes the list, and the count listener hears the rows there are then.
 */
public class ListAdapter extends BaseAdapter {

    /** Hears how many rows the list has after each change. */
    public interface CountListener {
        void onCountResult(int resultCount);
    }

    private final Map<Integer, BaseAdapter> sections = new TreeMap<>();
    private final Map<String, BaseAdapter> byName = new TreeMap<>();
    @Nullable
    private CountListener countListener;
    private final DataSetObserver sectionObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public ListAdapter(Context context) {
    }

    /** Puts the section at its place in the order, replacing any there. */
    public void addSection(int order, String name, BaseAdapter section) {
        BaseAdapter old = sections.put(order, section);
        if (old != null) {
            old.unregisterDataSetObserver(sectionObserver);
            byName.values().remove(old);
        }
        byName.put(name, section);
        section.registerDataSetObserver(sectionObserver);
        notifyDataSetChanged();
    }

    @Nullable
    public BaseAdapter getSection(String name) {
        return byName.get(name);
    }

    public void setCountListener(@Nullable CountListener countListener) {
        this.countListener = countListener;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (countListener != null) {
            countListener.onCountResult(getCount());
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        for (BaseAdapter section : sections.values()) {
            count += section.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (BaseAdapter section : sections.values()) {
            if (position < section.getCount()) {
                return section.getItem(position);
            }
            position -= section.getCount();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Rows of different sections are not drawn over each other. */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, sections.size());
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        for (BaseAdapter section : sections.values()) {
            if (position < section.getCount()) {
                return type;
            }
            position -= section.getCount();
            type++;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (BaseAdapter section : sections.values()) {
            if (position < section.getCount()) {
                return section.getView(position, convertView, parent);
            }
            position -= section.getCount();
        }
        throw new IndexOutOfBoundsException("no row " + position);
    }
}
