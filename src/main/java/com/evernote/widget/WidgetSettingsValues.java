/*
 * Holds the settings of one widget. They are loaded either from a Bundle or from the preferences
 * file "pref_widget_file_<widgetId>", and written back with the same keys by toBundle and
 * savePreferences. Each load path ends in adjustButtons, which rewrites the five button slots into
 * a valid set. The account comes from a stored user id or from the bundle, with the current
 * account as the fallback, and the default notebook values are taken from that account.
 * saveFilterSettings and saveNotebookSettings copy groups of fields into the WidgetCache entry for
 * the same widget id.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.client.AccountUtils;
import com.evernote.util.Global;

import app.log.AppLogger;

import java.util.LinkedHashSet;
import java.util.Set;

public class WidgetSettingsValues {

    protected static final AppLogger logger = AppLogger.forClass(WidgetSettingsValues.class);

    /**
     * Set to -1 when it is read from a bundle that has no WIDGET_ID.
     */
    public int widgetId;
    public int theme;
    public int type;
    public int size;
    public int listOptions;
    public int listViewShows;
    public int reminderSortOptions;
    public int noteListType;
    public int viewOptions;

    /**
     * Five button id slots; -1 marks an empty slot until adjustButtons replaces it.
     */
    public int[] buttons = new int[5];
    public Account account;
    public String saveInNotebook;
    public String filterByKey;
    public String filterByNotebookName;
    public String saveInNotebookName;
    public boolean saveInNotebookIsLinked;
    public boolean filterByNotebookIsLinked;

    public static int maxButtonCount = 5; // max buttons visible on the tool bars
    public static int fallbackButtonCount = 4;
    public static int defaultButtonCount = 1; // button count used when the size is 0

    /**
     * Each key lines up with the buttons slot at the same index, and the loops index both with
     * buttons.length.
     */
    public static final String[] BUTTON_KEYS = {"WIDGET_BUTTON_1", "WIDGET_BUTTON_2", "WIDGET_BUTTON_3", "WIDGET_BUTTON_4", "WIDGET_BUTTON_5"};

    /**
     * Expects the setting keys at the top level of the bundle, unlike restoreFromBundle, which
     * unwraps a nested bundle.
     */
    public WidgetSettingsValues(Bundle bundle) {
        readFromBundle(bundle);
        adjustButtons();
    }

    /**
     * Keys missing from the preferences fall back to the arguments or to fixed defaults. The user
     * id defaults to the signed id of the current account, and an id with no matching account
     * falls back to the current account. An exception is logged and leaves the later fields at
     * their Java defaults, and adjustButtons still runs.
     */
    public WidgetSettingsValues(Context context, int newWidgetId, int defaultType, int defaultSize) {
        widgetId = newWidgetId;

        try {

            final String preferenceName = "pref_widget_file_" + widgetId;
            SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

            if (preferences == null) {
                logger.logError("preferences is null:" + preferenceName, null);
            }

            if (preferences != null) {
                int userId = preferences.getInt("WIDGET_USER_ID", AccountUtils.getSignedUserId(Global.accountManager().getAccount()));
                account = Global.accountManager().getAccountById(userId);
                if (account == null) account = Global.accountManager().getAccount();
                theme = preferences.getInt("WIDGET_THEME", 0);
                type = preferences.getInt("WIDGET_TYPE", defaultType);
                size = preferences.getInt("WIDGET_SIZE", defaultSize);
                listOptions = preferences.getInt("WIDGET_LIST_OPTIONS", 0);
                listViewShows = preferences.getInt("WIDGET_LIST_VIEW_SHOWS", 0);
                for (int i = 0; i < buttons.length; i++) {
                    buttons[i] = preferences.getInt(WidgetSettingsValues.BUTTON_KEYS[i], -1);
                }
                noteListType = preferences.getInt("WIDGET_NOTE_LIST_TYPE", 0);

                // Computed only after account is set, because getDefaultNotebook reads it.
                final String defaultCheckBoxTitle = getDefaultNotebook();
                saveInNotebook = preferences.getString("WIDGET_SAVE_IN_NOTEBOOK", defaultCheckBoxTitle);
                filterByKey = preferences.getString("WIDGET_FILTER_BY_KEY", defaultCheckBoxTitle);
                filterByNotebookName = preferences.getString("WIDGET_FILTER_BY_NOTEBOOK_NAME", "");
                saveInNotebookName = preferences.getString("WIDGET_SAVE_IN_NOTEBOOK_NAME", "");
                // When nothing is stored, both linked flags take the account's isRestricted value.
                saveInNotebookIsLinked = preferences.getBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", account.isRestricted());
                filterByNotebookIsLinked = preferences.getBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", account.isRestricted());
                reminderSortOptions = preferences.getInt("WIDGET_REMINDER_SORT_OPTIONS", 0);
                viewOptions = preferences.getInt("WIDGET_VIEW_OPTIONS", 6);
            }
        } catch (Exception ex) {
            logger.logError("error while querying for widget settings for widget id=" + newWidgetId, ex);
        }

        adjustButtons();
    }

    /**
     * Builds the slots from the stored ids in order, dropping -1 entries and duplicates. The
     * target is 1 button when size is 0 and 5 otherwise. Any shortfall is filled with the ids of
     * the first WidgetButton constants, in order. For example, with size 2 and buttons
     * {3,3,7,-1,-1}, the set is {3} once 7 is removed, then constants are added until it holds
     * five ids. The set is copied into buttons from slot 0, and slots past its size keep their old
     * values.
     */
    private void adjustButtons() {
        final int buttonCount = size == 0 ? defaultButtonCount : maxButtonCount;
        final Set<Integer> resultSet = new LinkedHashSet<>(buttonCount);

        for (int button : buttons) {
            if (button != -1) {
                resultSet.add(button);
            }
        }

        // Drop these button ids; the free slots are filled with the first default buttons below
        resultSet.remove(10);
        resultSet.remove(7);
        resultSet.remove(8);
        resultSet.remove(13);

        int numberOfAutoAddedValues = 0;
        // The counter advances even when a constant's id is already in the set, so each pass tries
        // the next constant.
        while (resultSet.size() < buttonCount) {
            resultSet.add(WidgetActionsSettingsActivity.WidgetButton.values()[numberOfAutoAddedValues++].getId());
        }

        int counter = 0;
        for (Integer integer : resultSet) {
            buttons[counter++] = integer;
        }

        // Type 3 always puts the SETTINGS button in the last slot, overwriting whatever adjustment
        // left there.
        if (type == 3) {
            buttons[maxButtonCount - 1] = WidgetActionsSettingsActivity.WidgetButton.SETTINGS.getId();
        }
    }

    /**
     * Local accounts use the local default notebook and other accounts use the default notebook
     * guid; the result is null when there is no account.
     */
    private String getDefaultNotebook() {

        if (account == null) return null;

        if (account.isLocal()) {
            return account.getInfo().getLocalDefaultNotebook();

        } else {
            return account.getInfo().getDefaultNotebookGuid();
        }
    }

    /**
     * Writes the same keys that readFromBundle reads, with the account stored through the account
     * manager. Nothing is nested under WIDGET_SETTINGS_VALUE_BUNDLE here.
     */
    @NonNull
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("WIDGET_ID", widgetId);
        b.putInt("WIDGET_THEME", theme);
        b.putInt("WIDGET_TYPE", type);
        b.putInt("WIDGET_SIZE", size);
        b.putInt("WIDGET_LIST_OPTIONS", listOptions);
        b.putInt("WIDGET_LIST_VIEW_SHOWS", listViewShows);
        for (int i = 0; i < buttons.length; i++) {
            b.putInt(WidgetSettingsValues.BUTTON_KEYS[i], buttons[i]);
        }
        b.putInt("WIDGET_NOTE_LIST_TYPE", noteListType);
        b.putString("WIDGET_SAVE_IN_NOTEBOOK", saveInNotebook);
        b.putString("WIDGET_FILTER_BY_KEY", filterByKey);
        b.putString("WIDGET_FILTER_BY_NOTEBOOK_NAME", filterByNotebookName);
        b.putString("WIDGET_SAVE_IN_NOTEBOOK_NAME", saveInNotebookName);
        b.putBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", saveInNotebookIsLinked);
        b.putBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", filterByNotebookIsLinked);
        b.putInt("WIDGET_REMINDER_SORT_OPTIONS", reminderSortOptions);
        b.putInt("WIDGET_VIEW_OPTIONS", viewOptions);

        Global.accountManager().putAccountToBundle(b, account);
        return b;
    }

    /**
     * Reads the settings from the bundle nested under WIDGET_SETTINGS_VALUE_BUNDLE, then
     * normalises the buttons.
     */
    public void restoreFromBundle(Bundle b) {
        readFromBundle(b.getBundle("WIDGET_SETTINGS_VALUE_BUNDLE"));
        adjustButtons();
    }

    /**
     * Does not call adjustButtons itself; both callers do. Its defaults differ from the
     * preferences path: type and size default to 0, which gives a single button, and the linked
     * flags default to false.
     */
    public void readFromBundle(Bundle b) {
        widgetId = b.getInt("WIDGET_ID", -1);
        theme = b.getInt("WIDGET_THEME", 0);
        type = b.getInt("WIDGET_TYPE", 0);
        size = b.getInt("WIDGET_SIZE", 0);
        listOptions = b.getInt("WIDGET_LIST_OPTIONS", 0);
        listViewShows = b.getInt("WIDGET_LIST_VIEW_SHOWS", 0);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = b.getInt(WidgetSettingsValues.BUTTON_KEYS[i], -1);
        }
        noteListType = b.getInt("WIDGET_NOTE_LIST_TYPE", 0);
        account = Global.accountManager().getAccountFromBundle(b);
        if (account == null) account = Global.accountManager().getAccount();
        // The account is resolved first, because the notebook defaults depend on it.
        saveInNotebook = b.getString("WIDGET_SAVE_IN_NOTEBOOK", getDefaultNotebook());
        filterByNotebookName = b.getString("WIDGET_FILTER_BY_NOTEBOOK_NAME", "");
        saveInNotebookName = b.getString("WIDGET_SAVE_IN_NOTEBOOK_NAME", "");
        saveInNotebookIsLinked = b.getBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", false);
        filterByKey = b.getString("WIDGET_FILTER_BY_KEY", getDefaultNotebook());
        filterByNotebookIsLinked = b.getBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", false);
        reminderSortOptions = b.getInt("WIDGET_REMINDER_SORT_OPTIONS", 0);
        viewOptions = b.getInt("WIDGET_VIEW_OPTIONS", 6);
    }

    /**
     * Uses the same file name that the preferences constructor reads. It stores WIDGET_USER_ID
     * from the account so a later load can find the same account. apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public void savePreferences(Context context) {

        final String preferenceName = new StringBuilder().append("pref_widget_file_").append(widgetId).toString();
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();

        for (int i = 0; i < buttons.length; i++) {
            editor.putInt(WidgetSettingsValues.BUTTON_KEYS[i], buttons[i]);
        }


        final StringBuilder sb = new StringBuilder().append("Saving widgetId: ").append(widgetId).append(" [");
        for (final int button : buttons) {
            sb.append(button).append(",");
        }
        sb.append("]");
        logger.logDebug(sb.toString(), null);
        editor
                .putInt("WIDGET_ID", widgetId)
                .putInt("WIDGET_THEME", theme)
                .putInt("WIDGET_TYPE", type)
                .putInt("WIDGET_SIZE", size)
                .putInt("WIDGET_LIST_OPTIONS", listOptions)
                .putInt("WIDGET_LIST_VIEW_SHOWS", listViewShows)
                .putInt("WIDGET_NOTE_LIST_TYPE", noteListType)
                .putString("WIDGET_SAVE_IN_NOTEBOOK", saveInNotebook)
                .putString("WIDGET_FILTER_BY_KEY", filterByKey)
                .putString("WIDGET_FILTER_BY_NOTEBOOK_NAME", filterByNotebookName)
                .putString("WIDGET_SAVE_IN_NOTEBOOK_NAME", saveInNotebookName)
                .putBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", saveInNotebookIsLinked)
                .putBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", filterByNotebookIsLinked)
                .putInt("WIDGET_VIEW_OPTIONS", viewOptions)
                .putInt("WIDGET_REMINDER_SORT_OPTIONS", reminderSortOptions)
                .putInt("WIDGET_USER_ID", AccountUtils.getSignedUserId(account))
                .apply();
    }

    /**
     * Copies only the three filter fields into the cached settings of the same widget id and puts
     * them back. Nothing happens when no cached entry exists.
     */
    public void saveFilterSettings(Context context) {
        WidgetSettingsValues values = WidgetCache.get(context, widgetId);
        if (values != null) {
            values.filterByKey = filterByKey;
            values.filterByNotebookIsLinked = filterByNotebookIsLinked;
            values.filterByNotebookName = filterByNotebookName;
            WidgetCache.put(context, values);
        }
    }

    /**
     * Copies the save-in notebook fields and also filterByNotebookName into the cached entry;
     * nothing happens when no cached entry exists.
     */
    public void saveNotebookSettings(Context context) {
        WidgetSettingsValues values = WidgetCache.get(context, widgetId);
        if (values != null) {
            values.saveInNotebook = saveInNotebook;
            values.saveInNotebookIsLinked = saveInNotebookIsLinked;
            values.saveInNotebookName = saveInNotebookName;
            values.filterByNotebookName = filterByNotebookName;
            WidgetCache.put(context, values);
        }
    }

    /**
     * Produces a multi-line dump for logs. Theme 0 is labelled Classic and any other value Dark,
     * and mAppVersion is always printed as 0.
     */
    @Override
    public String toString() {
        final String separator = System.getProperty("line.separator");
        final StringBuilder sb = new StringBuilder();
        sb.append("WidgetSettingsValues {").append(separator);
        sb.append("  mAppVersion=").append(0).append(separator);
        sb.append("  mWidgetId=").append(widgetId).append(separator);
        sb.append("  mWidgetType=").append(type).append(separator);
        sb.append("  mWidgetSize=").append(size).append(separator);
        sb.append("  mWidgetTheme=").append(theme).append(" (").append(theme == 0 ? "Classic" : "Dark").append(")").append(separator);
        sb.append("  mWidgetButton1=").append(buttons[0]).append(separator);
        sb.append("  mWidgetButton2=").append(buttons[1]).append(separator);
        sb.append("  mWidgetButton3=").append(buttons[2]).append(separator);
        sb.append("  mWidgetButton4=").append(buttons[3]).append(separator);
        sb.append("  mWidgetButton5=").append(buttons[4]).append(separator);
        sb.append("  mNoteListType=").append(noteListType).append(" (").append(NoteListTypes.getNoteListType(noteListType)).append(")").append(separator);
        sb.append("  mWidgetFilterByKey=").append(filterByKey).append(separator);
        sb.append("  mFilterByNotebookName=").append(filterByNotebookName).append(separator);
        sb.append("  mWidgetSaveInNotebook=").append(saveInNotebook).append(separator);
        sb.append("  mSaveInNotebookName=").append(saveInNotebookName).append(separator);
        sb.append("  mWidgetSaveInNotebookIsLinked=").append(saveInNotebookIsLinked).append(separator);
        sb.append("  mAccount=").append(account).append(separator);
        sb.append("}");
        return sb.toString();
    }
}
