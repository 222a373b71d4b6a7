package com.evernote.widget;

import android.content.Context;
import android.util.SparseArray;

/** The loaded settings of each widget, so that a list refresh does not read its preferences again. */
public final class WidgetCache {
    private static final SparseArray<WidgetSettingsValues> values = new SparseArray<>();

    private WidgetCache() {
    }

    public static synchronized WidgetSettingsValues get(Context context, int widgetId) {
        return values.get(widgetId);
    }

    public static synchronized void put(Context context, WidgetSettingsValues settings) {
        values.put(settings.widgetId, settings);
    }
}
