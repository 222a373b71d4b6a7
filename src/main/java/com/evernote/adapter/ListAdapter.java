package com.evernote.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Named sections in their order, as {@link ConcatAdapter} shows them, each found again by its
 * name; the count listener hears how many rows there are after each change.
 */
public class ListAdapter extends ConcatAdapter {

    /** Hears how many rows the list has after each change. */
    public interface CountListener {
        void onCountResult(int resultCount);
    }

    private final Map<String, BaseAdapter> byName = new HashMap<>();
    @Nullable
    private CountListener countListener;

    public ListAdapter(Context context) {
        super(context);
    }

    public void addSection(int order, String name, BaseAdapter section) {
        byName.put(name, section);
        addAdapter(order, name, section);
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
}
