/*
 * Shows one checkable row per WidgetButton in enum order, checks those whose ids the widget's
 * settings hold, and on every pause rebuilds the settings with the checked ids in row order, saves
 * and caches them, and reports old and new buttons to the tracker. Row position i always stands
 * for WidgetButton.values()[i], which both the checking and the saving rely on.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.util.WidgetTracker;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the buttons of a widget's bar: every button that can be chosen is listed, the widget's
 * current ones checked, and leaving the screen saves the checked ones in their list order.
 */
public class WidgetActionsSettingsActivity extends AppCompatActivity {

    /** The buttons a widget bar can show; their order is the order in which free slots are filled. */
    public enum WidgetButton {
        TEXT_NOTE(1, "text_note", R.string.widget_button_text_note),
        CAMERA(2, "camera", R.string.widget_button_camera),
        AUDIO(3, "audio", R.string.widget_button_audio),
        REMINDER(4, "reminder", R.string.widget_button_reminder),
        ATTACHMENT(5, "attachment", R.string.widget_button_attachment),
        HANDWRITING(6, "handwriting", R.string.widget_button_handwriting),
        QUICK_NOTE(9, "quick_note", R.string.widget_button_quick_note),
        SEARCH(11, "search", R.string.widget_button_search),
        SETTINGS(12, "settings", R.string.widget_button_settings);

        /**
         * The number stored in a widget's button slots; getActionBarIconType maps it back.
         */
        private final int id;
        private final String trackerAction;
        private final int label;

        WidgetButton(int id, String trackerAction, int label) {
            this.id = id;
            this.trackerAction = trackerAction;
            this.label = label;
        }

        public int getId() {
            return id;
        }

        public String getTrackerAction() {
            return trackerAction;
        }

        /** The button of an id; null for an id that names none. */
        public static WidgetButton getActionBarIconType(int id) {
            // Linear search over the nine buttons.
            for (WidgetButton button : values()) {
                if (button.id == id) {
                    return button;
                }
            }
            return null;
        }
    }

    private WidgetSettingsValues settings;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        settings = WidgetCache.get(this, widgetId);
        // A widget with no cached settings gets fresh shortcut-list ones; they reach the cache
        // only when onPause saves.
        if (settings == null) {
            settings = new WidgetSettingsValues(this, widgetId, NoteListTypes.SHORTCUTS, 1);
        }
        // Labels follow enum order, so list position and button index coincide.
        List<String> labels = new ArrayList<>();
        for (WidgetButton button : WidgetButton.values()) {
            labels.add(getString(button.label));
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        // A row is checked when any slot holds its id; slots holding -1 match no button.
        for (int i = 0; i < WidgetButton.values().length; i++) {
            for (int id : settings.buttons) {
                if (id == WidgetButton.values()[i].getId()) {
                    list.setItemChecked(i, true);
                }
            }
        }
        setContentView(list);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Copied before settings is replaced, so the tracker can compare old and new.
        int[] old = settings.buttons.clone();
        int[] chosen = new int[WidgetSettingsValues.maxButtonCount];
        // -1 marks slots left empty.
        java.util.Arrays.fill(chosen, -1);
        SparseBooleanArray checked = list.getCheckedItemPositions();
        int slot = 0;
        // Stops once slots run out: with four slots and six rows checked, only the first four in
        // list order are kept.
        for (int i = 0; i < WidgetButton.values().length && slot < chosen.length; i++) {
            if (checked.get(i)) {
                chosen[slot++] = WidgetButton.values()[i].getId();
            }
        }
        // Starts from the current values and overwrites only the button keys, so other settings
        // carry over.
        Bundle values = settings.toBundle();
        for (int i = 0; i < chosen.length; i++) {
            values.putInt(WidgetSettingsValues.BUTTON_KEYS[i], chosen[i]);
        }
        settings = new WidgetSettingsValues(values);
        // Saved on each pause, even when nothing changed.
        settings.savePreferences(this);
        WidgetCache.put(this, settings);
        WidgetTracker.trackWidgetListChanges(false, old, settings.buttons);
    }
}
