package com.evernote.widget;

import android.content.Context;
import android.widget.RemoteViews;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The part of a widget list factory that every list shares: its settings and its built rows. */
public abstract class BaseWidgetFactory implements WidgetListCallbacks.WidgetListCallback {

    /** Bit of listOptions that reverses the sort. */
    static final int LIST_OPTION_REVERSED = 1;

    protected final Context context;
    protected WidgetSettingsValues settings;
    /** Built rows by position, until the next refresh. */
    protected final Map<Integer, RemoteViews> viewCache = new ConcurrentHashMap<>();

    protected BaseWidgetFactory(Context context, WidgetSettingsValues settings) {
        this.context = context;
        this.settings = settings;
    }

    protected boolean isSortReversed() {
        return (settings.listOptions & LIST_OPTION_REVERSED) != 0;
    }

    /** Theme 0 is the classic light theme; any other is dark. */
    protected boolean isDarkTheme() {
        return settings.theme != 0;
    }
}
