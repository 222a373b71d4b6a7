package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Passes on only clicks on data rows, with positions relative to the adapter data. The subclass
 * must be a NoteItemClickListener.
 */
public abstract class HeaderAwareItemClickListener implements AdapterView.OnItemClickListener {

    private ListView listView;

    public HeaderAwareItemClickListener(ListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerCount = this.listView.getHeaderViewsCount();
        int footerCount = this.listView.getFooterViewsCount();
        int adjusted = this.listView.getCount() - footerCount - headerCount;
        // Example: with 2 headers, 1 footer and a count of 10, positions 2 to 8 are data and are
        // reported as 0 to 6.
        if (position >= headerCount && position < (adjusted + headerCount)) {
            ((NoteItemClickListener)this).outer.onAdapterItemClick(view, position - headerCount, id);
        }
    }
}
