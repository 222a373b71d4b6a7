/*
 * Reports home-screen widget usage to analytics. Static helpers name widget types, record that no
 * widget exists, log list-view option changes, attribute new notes to the widget action that
 * created them, and turn old and new button lists into add and remove events. As a receiver, it
 * reads a status broadcast's extras to set two custom dimensions: which widget provider is on
 * screen and which list type is in use. Each dimension is cleared when nothing is found.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.analytics.AnalyticsField;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.common.util.ComponentUtil;
import com.evernote.ui.WidgetViewOptions;
import com.evernote.widget.WidgetActionsSettingsActivity;
import com.evernote.widget.WidgetSettingsValues;

import app.log.AppLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 *  Assists with widget tracking.
 */
public class WidgetTracker extends BroadcastReceiver {
    protected static final AppLogger logger = AppLogger.forClass(WidgetTracker.class);

    public static final int NO_VALUE = 0;

    @Nullable
    public static String getWidgetTypeName(WidgetSettingsValues settings) {
        if (settings == null) {
            logger.logError("WidgetSettingsValues passed in was null", null);
            return null;
        }

        String widgetName = null;
        if (settings.type == 0) {
            widgetName = "widget_button";
        } else if (settings.type == 12) {
            widgetName = "widget_4x1";
        } else if (settings.type == 13) {
            widgetName = "widget_4x2";
        }
        return widgetName;
    }


    /**
     *  Tracks that no widget is installed.
     */
    public static void trackNoWidgetInstalled(Context ctx) {
        // ComponentUtil is asked to update the widget component's state before the status
        // dimension is set to the no-widget value.
        ComponentUtil.updateComponentState(ctx, ComponentUtil.AppComponent.EVERNOTE_WIDGET);

        String status = "no_widget_installed";
        logger.logDebug("Set custom dim WidgetStatus: " + status, null);
        AnalyticsTracker.setCustomDimension(AnalyticsField.WIDGET_STATUS, status);
    }

    /**
     * If a user changes the list view options to be different from the default, record that!
     * @param listViewBitMap new list view options
     */
    public static void trackListViewOptionsChanged(int listViewBitMap) {
        logger.logDebug("widget-analytics widget list view options changed from the default", null);
        // Option names are collected in the fixed order text, tag, images and joined with
        // underscores. A bitmap with text and images set gives
        // change_list_view_option_text_images; one with none set gives change_list_view_option_
        // with nothing after the last underscore.
        List<String> string = new LinkedList<String>();
        if (WidgetViewOptions.hasText(listViewBitMap)) {
            string.add("text");
        }
        if (WidgetViewOptions.hasTags(listViewBitMap)) {
            string.add("tag");
        }
        if (WidgetViewOptions.hasImages(listViewBitMap)) {
            string.add("images");
        }
        final String stringValue = TextUtils.join("_", string);
        logger.logDebug("widget-analytics list view options were changed: " + stringValue, null);
        AnalyticsTracker.trackEvent("widget", "customize_list", "change_list_view_option_" + stringValue);
    }

    /**
     * Tracks which widget was tapped to create the new note.
     */
    public static void trackNewNote(Intent intent) {
        // Intents without an action send nothing.
        if (intent.getAction() != null) {
            String action = intent.getAction();
            String label = null;
            // Each known widget action maps to a WidgetButton tracker action. Both the no-UI
            // create action and the final quick-note action map to QUICK_NOTE.
            switch (action) {
                case "com.evernote.widget.action.CREATE_NEW_NOTE":
                    label = WidgetActionsSettingsActivity.WidgetButton.TEXT_NOTE.getTrackerAction();
                    break;
                case "com.evernote.widget.action.CREATE_NEW_NOTE_NO_UI":
                    label = WidgetActionsSettingsActivity.WidgetButton.QUICK_NOTE.getTrackerAction();
                    break;
                case "com.evernote.widget.action.NEW_HANDWRITING":
                    label = WidgetActionsSettingsActivity.WidgetButton.HANDWRITING.getTrackerAction();
                    break;
                case "com.evernote.widget.action.CREATE_NEW_QUICK_REMINDER":
                    label = WidgetActionsSettingsActivity.WidgetButton.REMINDER.getTrackerAction();
                    break;
                case "com.evernote.widget.action.NEW_SNAPSHOT":
                    label = WidgetActionsSettingsActivity.WidgetButton.CAMERA.getTrackerAction();
                    break;
                case "com.evernote.widget.action.NEW_ATTACHMENT":
                    label = WidgetActionsSettingsActivity.WidgetButton.ATTACHMENT.getTrackerAction();
                    break;
                case "com.evernote.widget.action.NEW_VOICE_NOTE":
                    label = WidgetActionsSettingsActivity.WidgetButton.AUDIO.getTrackerAction();
                    break;
                case "com.evernote.lightnote.widget.action.CREATE_QUICK_NOTE":
                    label = WidgetActionsSettingsActivity.WidgetButton.QUICK_NOTE.getTrackerAction();
                    break;
                default:
                    break;
            }

            // Every unmatched action is logged as a warning. Of those, only the quick snapshot
            // action still gets a label; the rest send no event.
            if (label == null) {
                logger.logWarn("trackNewNote - hit legacy block for widgetAction = " + action, null);

                if ("com.evernote.widget.action.NEW_QUICK_SNAPSHOT".equals(action)) {
                    label = "quick_snapshot";
                }
            }

            if (label != null) {
                // The WIDGET_TYPE extra becomes the event label, falling back to "other" when it
                // is absent.
                String what = intent.getStringExtra("WIDGET_TYPE");
                if (what == null) {
                    what = "other";
                }
                AnalyticsTracker.trackEvent("new_note", label, what);
            }
        }
    }

    /**
     * Diff the passed in old and new arrays of ints, which represent the new WidgetActionsSettingsActivity.WidgetButton
     * values for list view and action bar.  Track what changed.
     */
    public static void trackWidgetListChanges(boolean isListChange, int[] oldActions, int[] newActions) {
        String gaLabel = isListChange ? "customize_list" : "customize_bar";
        // This is a reference check only. The same array object, or two nulls, skips the diff;
        // separate arrays with equal contents still go through it and produce no events.
        if (oldActions == newActions){
            return;
        }
        ArrayList<Integer> newActionsList = new ArrayList<Integer>(newActions.length);
        for (int action : newActions){
            newActionsList.add(action);
        }
        ArrayList<Integer> oldActionsList = new ArrayList<Integer>(oldActions.length);
        for (int action : oldActions){
            oldActionsList.add(action);
        }
        // This is a multiset diff: each new action found in the old list removes one matching old
        // entry, so duplicates count. Because newAction is an Integer, remove drops the matching
        // value, not the element at that index. For example, old [1,2,2] and new [2,3] send add
        // for 3, then remove for 1 and 2.
        for (Integer newAction : newActionsList){
            if (oldActionsList.contains(newAction)){
                oldActionsList.remove(newAction);
            } else {
                // a new action has been added to the actions list
                WidgetActionsSettingsActivity.WidgetButton button = WidgetActionsSettingsActivity.WidgetButton.getActionBarIconType(newAction.intValue());
                // If getActionBarIconType returns null, String.valueOf turns the event into
                // add_null instead of throwing.
                AnalyticsTracker.trackEvent("widget", gaLabel, "add_" + String.valueOf(button));
                logger.logDebug("widget-analytics " + String.valueOf(button) + " was added - gaAction: " + gaLabel, null);
            }
        }
        if (!oldActionsList.isEmpty()) {
            // then some items have been removed from the actions list
            for (Integer oldAction : oldActionsList) {
                WidgetActionsSettingsActivity.WidgetButton button = WidgetActionsSettingsActivity.WidgetButton.getActionBarIconType(oldAction.intValue());
                AnalyticsTracker.trackEvent("widget", gaLabel, "remove_" + String.valueOf(button));
                logger.logDebug("widget-analytics " + String.valueOf(button) + " was removed - gaAction: " + gaLabel, null);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (DiagnosticsReport.debugEnabled) {
            logger.logDebug("Received widget status Broadcast:" + action + " " + DiagnosticsReport.intentToString(intent), null);
        }

        // Intents that carry data are ignored
        if (intent.getData() != null) {
            return;
        }
        final Bundle b = intent.getExtras();
        // Without extras nothing is updated, and the dimensions keep their previous values.
        if (b != null) {
            // Track that an installed widget isn't placed on the user's home screen
            if (b.getBoolean("WIDGET_INSTALLED_NOT_PLACED", false)) {
                AnalyticsTracker.setCustomDimension(AnalyticsField.WIDGET_STATUS, "widget_installed_not_placed");
                AnalyticsTracker.setCustomDimension(AnalyticsField.WIDGET_LIST_TYPE, null);
            }
            final String[] widgetsOnScreen = b.getStringArray("WIDGETS_ON_HOME_SCREEN");
            WidgetProviderType providerType = null;

            if (widgetsOnScreen != null) {
                // Providers are checked in enum declaration order, so the first match wins when
                // several are on screen; GRID and LIST both present gives GRID.
                for (WidgetProviderType type : WidgetProviderType.values()) {
                    if (CollectionUtils.contains(type.className, widgetsOnScreen)) {
                        providerType = type;
                        break;
                    }
                }
            }

            String status;
            if (providerType == null) {
                status = null;
            } else {
                // For example, LIST becomes widget_installed_list. Locale.US keeps the lowercasing
                // independent of the device locale.
                status = ("widget_installed_" + providerType.name()).toLowerCase(Locale.US);
            }

            if (status != null) {
                logger.logDebug("Set custom dim WidgetStatus for widget:" + status, null);
                AnalyticsTracker.setCustomDimension(AnalyticsField.WIDGET_STATUS, status);
            } else {
                AnalyticsTracker.setCustomDimension(AnalyticsField.WIDGET_STATUS, null);
            }

            // See if we have a value for what Evernote Widget List is being used:
            final String[] extraWidget = b.getStringArray("WIDGET_LIST_TYPES");
            String evernoteWidgetListType = null;
            // The first entry that is not last_viewed is chosen. last_viewed is used only when it
            // is the sole entry or every entry is last_viewed. For example, [last_viewed,
            // notebook] gives notebook and [last_viewed] gives last_viewed; an empty or missing
            // array clears the dimension.
            if (extraWidget != null && extraWidget.length != 0) {
                boolean otherTypeFound = false;
                for (String value : extraWidget) {
                    if (TextUtils.equals(value, "last_viewed") && extraWidget.length > 1) {
                        // We check last viewed last because if another type is found, we want that one set.
                        continue;
                    }
                    evernoteWidgetListType = value;
                    otherTypeFound = true;
                    break;
                }
                if (!otherTypeFound) {
                    evernoteWidgetListType = "last_viewed";
                }
            }
            if (evernoteWidgetListType != null) {
                logger.logDebug("Set custom dim WidgetListType: " + evernoteWidgetListType, null);
                AnalyticsTracker.setCustomDimension(AnalyticsField.WIDGET_LIST_TYPE, evernoteWidgetListType);
            } else {
                AnalyticsTracker.setCustomDimension(AnalyticsField.WIDGET_LIST_TYPE, null);
            }
        }
    }


    /**
     * Pairs each provider constant with the class name that is looked up in the
     * WIDGETS_ON_HOME_SCREEN extra. The constant's name, lowercased, forms the status value.
     */
    enum WidgetProviderType {
        GRID("com.evernote.widget.EvernoteWidgetProviderGrid"),
        LIST("com.evernote.widget.EvernoteWidgetListProvider"),
        SNIPPET("com.evernote.widget.EvernoteWidgetWSnippetProvider"),
        BAR("com.evernote.widget.EvernoteWidgetProvider"),
        BUTTON("com.evernote.widget.EvernoteWidgetProvider1x1");

        protected final String className;

        WidgetProviderType(String className) {
            this.className = className;
        }
    }
}
