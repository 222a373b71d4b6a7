package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

/**
 * Fills the list of a home-screen widget: the widget's settings choose its factory (the shortcut
 * list), and each widget's list state tells whether its last load was empty or failed.
 */
public class EvernoteWidgetListService extends RemoteViewsService {

    /** How the last load of a widget's list went. */
    public static class ListState {
        public boolean error;
        public boolean empty;
    }

    private static final SparseArray<ListState> listStates = new SparseArray<>();

    public static synchronized ListState getListState(int widgetId) {
        ListState state = listStates.get(widgetId);
        if (state == null) {
            state = new ListState();
            listStates.put(widgetId, state);
        }
        return state;
    }

    /** In the background the widgets' thumbnails are let go. */
    public static void onAppBackgrounded() {
        WidgetBitmapCache.getCache().evictAll();
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        WidgetSettingsValues settings = WidgetCache.get(this, widgetId);
        if (settings == null) {
            settings = new WidgetSettingsValues(this, widgetId, NoteListTypes.SHORTCUTS, 0);
            WidgetCache.put(this, settings);
        }
        return new ListFactory(new ShortcutWidgetFactory(this, settings), settings);
    }

    /** Hands the system's list requests to a widget list factory. */
    static class ListFactory implements RemoteViewsFactory {
        private final WidgetListCallbacks.WidgetListCallback list;
        private final WidgetSettingsValues settings;

        ListFactory(WidgetListCallbacks.WidgetListCallback list, WidgetSettingsValues settings) {
            this.list = list;
            this.settings = settings;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            list.refreshCursor(settings);
        }

        @Override
        public void onDestroy() {
            list.close();
        }

        @Override
        public int getCount() {
            return list.getCount();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            return list.getViewAt(position);
        }

        @Override
        public RemoteViews getLoadingView() {
            return list.getLoadingView();
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return list.hasStableIds(0);
        }
    }
}
