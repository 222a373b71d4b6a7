package com.evernote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.obnevio.lightnote.R;

/**
 * The home-screen list widget: each widget shows its list (the account's shortcuts) through
 * EvernoteWidgetListService, and a tapped row opens what the row's shortcut points at.
 */
public class EvernoteWidgetListProvider extends AppWidgetProvider {
    private static final String ACTION_OPEN = "com.evernote.widget.OPEN_LIST_ITEM";

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
        for (int widgetId : widgetIds) {
            Intent list = new Intent(context, EvernoteWidgetListService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // The data makes each widget's adapter intent distinct, so each gets its own factory.
            list.setData(Uri.parse(list.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_list);
            views.setRemoteAdapter(R.id.widget_list, list);
            views.setEmptyView(R.id.widget_list, R.id.widget_list_empty);
            Intent open = new Intent(context, EvernoteWidgetListProvider.class).setAction(ACTION_OPEN);
            views.setPendingIntentTemplate(R.id.widget_list, PendingIntent.getBroadcast(context, widgetId, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            manager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent original = intent.getParcelableExtra("EXTRA_ORIGINAL_INTENT");
        if (ACTION_OPEN.equals(intent.getAction()) && original != null) {
            context.startActivity(original);
        } else {
            super.onReceive(context, intent);
        }
    }
}
