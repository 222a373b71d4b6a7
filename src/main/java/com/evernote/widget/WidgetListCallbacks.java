package com.evernote.widget;

import android.widget.RemoteViews;

/** What a widget's list asks of the factory that fills it. */
public final class WidgetListCallbacks {

    private WidgetListCallbacks() {
    }

    public interface WidgetListCallback {
        /** Loads the rows for the settings and tells whether the list is empty or failed. */
        EvernoteWidgetListService.ListState refreshCursor(WidgetSettingsValues settings);

        void close();

        String getTitle();

        int getCount();

        RemoteViews getViewAt(int position);

        boolean hasStableIds(int position);

        RemoteViews getLoadingView();
    }
}
