/*
 * Supplies the rows of a list widget that shows the account's shortcuts. refreshCursor opens a
 * ShortcutListCursor for the widget's account, sets the empty and error flags on the widget's
 * shared ListState, and makes the cursor current, closing the one it replaces. getCount and
 * getViewAt read the items list taken from that cursor, so refreshCursor must run before any rows
 * appear. getViewAt fills each row's title, icon, colours and click intent, lets ItemViewHelper
 * bind it, and caches it by position until the next refresh clears viewCache.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.evernote.android.room.types.ShortcutType;
import com.evernote.ui.helper.ShortcutListCursor;
import com.evernote.util.ShortcutIconUtils;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

import app.log.AppLogger;

import java.util.List;

public class ShortcutWidgetFactory extends BaseWidgetFactory implements WidgetListCallbacks.WidgetListCallback {

    protected static final AppLogger logger = AppLogger.forClass(ShortcutWidgetFactory.class);

    private ItemViewHelper itemViewHelper = new ItemViewHelper(this);
    /**
     * Items of the current cursor; a row position indexes this list, and the item's id is the key
     * for every cursor lookup. It is null whenever cursor is null.
     */
    private List<ShortcutListCursor.ShortcutItem> items;
    /**
     * Replaced by refreshCursor and close while row building reads it; volatile makes the new
     * reference visible to other threads.
     */
    private volatile ShortcutListCursor cursor;

    public ShortcutWidgetFactory(Context context, WidgetSettingsValues settings) {
        super(context, settings);
    }

    /**
     * Prepares the note and notebook icons in light warm grey, only when ShortcutIconUtils reports
     * they need preparing; it runs only after a non-empty list has been loaded.
     */
    private void setIconColors() {
        if (ShortcutIconUtils.shouldPrepareIcons()) {
            ShortcutIconUtils.getIcon(context, ShortcutType.NOTE, context.getResources().getColor(R.color.en_light_warm_grey));
            ShortcutIconUtils.getIcon(context, ShortcutType.NOTEBOOK, context.getResources().getColor(R.color.en_light_warm_grey));
        }
    }

    /**
     * Clears cached rows, loads a fresh cursor and reports the outcome through the returned
     * ListState flags. A missing account throws inside the try, so it ends with error set to true
     * and no current cursor.
     */
    @Override
    public EvernoteWidgetListService.ListState refreshCursor(WidgetSettingsValues settings) {
        this.settings = settings;
        viewCache.clear();
        EvernoteWidgetListService.ListState listState = null;
        ShortcutListCursor c = null;
        try {
            listState = EvernoteWidgetListService.getListState(settings.widgetId);
            synchronized (listState) {
                listState.error = false;
                listState.empty = false;
            }
            AppLogger log = logger;
            log.logError("EvernoteWidgetListFactory:refreshCursor()", null);
            if (settings.account == null) {
                log.logError("EvernoteWidgetListFactory:refreshCursor(): null account", null);
                throw new RuntimeException("EvernoteWidgetListFactory:refreshCursor(): null account");
            }

            // The sort argument is 1 when the widget's sort is reversed and 0 otherwise.
            c = new ShortcutListCursor(settings.account, isSortReversed() ? 1 : 0);
            if (!c.open()) c = null;

            if (c != null) {
                // On an empty list, close() drops the previous cursor, so getCount returns 0. The
                // new cursor never becomes current, so the finally block closes it.
                if (c.getItems().isEmpty()) {
                    synchronized (listState) {
                        listState.empty = true;
                    }
                    close();
                } else {
                    // The old cursor is closed before the new one is assigned, because close()
                    // acts on whatever cursor holds.
                    close();
                    cursor = c;
                    items = c.getItems();
                    setIconColors();
                }

            } else {
                logger.logError("EvernoteWidgetListFactory:cursor is null", null);
                synchronized (listState) {
                    listState.error = true;
                }
                close();
            }
        } catch (Exception ex) {
            synchronized (listState) {
                listState.error = true;
            }
            close();
            logger.logError("EvernoteWidgetListFactory:refreshCursor", ex);

        } finally {
            // close a cursor that did not become the current one
            if (c != null && c != cursor) {
                c.close();
            }
        }
        return listState;
    }

    /**
     * Clears items along with the cursor, so getCount returns 0 and getViewAt returns blank rows
     * until the next refresh.
     */
    @Override
    public void close() {

        if (cursor != null) {
            cursor.close();
            cursor = null;
            items = null;
        }
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.shortcuts);
    }

    /**
     * The click target is the cursor's intent for this id, marked as coming from a shortcut,
     * started in a new task and tagged with the widget's account. It is wrapped in the fill-in
     * intent under EXTRA_ORIGINAL_INTENT. Stacks show their stack title. Text, icon and divider
     * colours follow the theme. Any exception is only logged, which can leave the row partly
     * filled.
     */
    protected void fillShortcutChildView(RemoteViews rv, int pos) {

        try {
            final int id = items.get(pos).id;
            final Intent fillInIntent = new Intent();

            Intent startIntent = cursor.getIntent(id);
            startIntent.putExtra("EXTRA_FROM_SHORTCUT", true);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Global.accountManager().putAccountToIntent(startIntent, settings.account);
            fillInIntent.putExtra("EXTRA_ORIGINAL_INTENT", startIntent);
            rv.setOnClickFillInIntent(R.id.root_listitem_layout, fillInIntent);

            final ShortcutType type = cursor.getType(id);

            if (type == ShortcutType.STACK) {
                rv.setTextViewText(R.id.title, cursor.getStackTitle(id));
            } else {
                rv.setTextViewText(R.id.title, cursor.getTitle(id));
            }

            final Resources resources = context.getResources();

            if (isDarkTheme()) {
                rv.setInt(R.id.title, "setTextColor", resources.getColor(R.color.yxcommon_day_ffffff));
                rv.setImageViewBitmap(R.id.type, ShortcutIconUtils.getIcon(context, type, resources.getColor(R.color.gray_8a)));
                rv.setInt(R.id.widget_list_divider, "setBackgroundColor", resources.getColor(R.color.gray_5A5856));
            } else {
                rv.setInt(R.id.title, "setTextColor", resources.getColor(R.color.yxcommon_day_212121));
                rv.setImageViewBitmap(R.id.type, ShortcutIconUtils.getIcon(context, type, resources.getColor(R.color.en_light_warm_grey)));
                rv.setInt(R.id.widget_list_divider, "setBackgroundColor", resources.getColor(R.color.gray_e0));
            }
        } catch (Exception ex) {
            logger.logError("fillShortcutChildView", ex);
        }
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * Rows that are filled, or that failed during filling, are cached until the next refresh. The
     * blank rows from the three guard checks return before the cache put, so a later call tries
     * them again.
     */
    @Override
    public RemoteViews getViewAt(int pos) {

        if (viewCache.containsKey(pos)) return viewCache.get(pos);

        RemoteViews rv = null;
        try {
            rv = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_shortcut_layout);

            if (cursor == null) {
                logger.logError("helper is null", null);
                return rv;
            }

            if (items == null) {
                logger.logError("data list is null", null);
                return rv;
            }

            if ((pos >= items.size()) || (items.get(pos) == null)) {
                logger.logError("invalid position :" + pos, null);
                return rv;
            }

            fillShortcutChildView(rv, pos);
            itemViewHelper.bind(pos, rv);
        } catch (Exception ex) {
            logger.logError("getViewAt pos = " + pos + ex, ex);
        }

        viewCache.put(pos, rv);
        return rv;
    }

    @Override
    public boolean hasStableIds(int pos) {
        return false;
    }

    @Nullable
    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

}
