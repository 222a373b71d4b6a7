package com.evernote.widget;

import android.widget.RemoteViews;

import com.obnevio.lightnote.R;

/** Marks the last row of a widget list, which shows no divider. */
public class ItemViewHelper {
    private final WidgetListCallbacks.WidgetListCallback list;

    public ItemViewHelper(WidgetListCallbacks.WidgetListCallback list) {
        this.list = list;
    }

    public void bind(int position, RemoteViews row) {
        row.setViewVisibility(R.id.widget_list_divider, position == list.getCount() - 1 ? android.view.View.GONE : android.view.View.VISIBLE);
    }
}
