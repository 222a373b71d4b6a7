/*
 * Decides when the formatting bar's container is shown and keeps its buttons' activated and
 * enabled states. Visibility is a ToolbarState derived from the stored preference and the
 * orientation; every change goes through scheduleVisibility, which posts a VisibilityUpdater to
 * the container 100 ms later, and only the most recently posted one acts, guarded by lock and
 * pendingUpdate. A hidden keyboard forces the container GONE whatever the state. bindFormattingBar
 * must run before methods touching buttons and attach before any that schedules, as both fill
 * fields read without null checks; the host is cast to NewNoteFragment. Button names from
 * buttonsByName are saved in AppPrefs for the active button, last list button and format button
 * order.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.AppPrefs;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.ui.FormattingBar;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ActivityHelper;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.AppLogger;

/******************************************************************************
 *
 * This class handles the logic around showing and hiding the formatting bar
 *
 ******************************************************************************/
public class ToolbarManager implements EvernoteEditText.BackPressListener {

    protected static final AppLogger LOG = AppLogger.forTag(ToolbarManager.class.getSimpleName());

    /**
     * Indent buttons are matched by view id in onButtonClicked because they are not in
     * buttonsByName.
     */
    private static final Collection<Integer> INDENT_IDS = Arrays.asList(
            R.id.indent_left, R.id.indent_right
    );

    /**
     * The formatting buttons (bold, italic, underline, highlight)
     */
    private View[] formatButtons;
    /**
     * The list buttons (checkbox, bullet, numbered bullet)
     */
    private View[] listButtons;
    private Context context;

    /**
     * Implemented by the host passed to attach; it reports the keyboard state used for the initial
     * visibility.
     */
    public interface ToolbarHost {

        boolean isKeyboardShown();
    }

    /**
     * Lets a caller handle menu item clicks and fill a menu; DefaultMenuCallback does neither.
     */
    public interface MenuCallback {
        boolean onMenuItemClicked(MenuItem item);
        void onCreateMenu(Menu menu);
    }

    private ViewGroup container;
    /**
     * True while the keyboard is hidden; the updater then hides the container and reports HIDDEN
     * regardless of state.
     */
    private boolean keyboardHidden = false;
    /**
     * Latest posted updater; older ones compare unequal when they run and return without acting.
     */
    private VisibilityUpdater pendingUpdate;
    private ToolbarHost host;
    /**
     * Guards pendingUpdate and the container change between the scheduling caller and the posted
     * updater.
     */
    private final Object lock = new Object();

    private FormattingBar formattingBar;

    public View boldButton = null;
    public View italicButton = null;
    public View underlineButton = null;
    public View strikethroughButton = null;
    public View superscriptButton = null;
    public View subscriptButton = null;
    public View bulletButton = null;
    public View numberedBulletButton = null;
    public View checkboxButton = null;
    public View indentLeftButton = null;
    public View indentRightButton = null;
    public View highlightButton = null;

    public MenuCallback menuCallback;

    /**
     * Represents the toolbar visibility state
     */
    public enum ToolbarState {
        FULL(true),
        LANDSCAPE(false),
        HIDDEN(true);

        boolean allowKeyBoard;

        ToolbarState(boolean allowKeyBoard) {
            this.allowKeyBoard = allowKeyBoard;
        }
    }

    /**
     * Starts HIDDEN; attach replaces it with the preferred state.
     */
    private ToolbarState state = ToolbarState.HIDDEN;
    /**
     * Name-to-view map filled by bindFormattingBar; its keys are the strings stored in AppPrefs,
     * so renaming a key orphans saved values.
     */
    private Map<String, View> buttonsByName = new HashMap<String, View>();

    public ToolbarManager(Context context) {
        AppLogger.verbose("ToolbarManager::create");

        this.context = context;

    }

    /**
     * Needs attach first, since it uses container. When offline the container is made INVISIBLE at
     * once and the delayed updater sets the final visibility later; prevState is passed on to
     * onFormatModeChanged.
     */
    private void scheduleVisibility(ToolbarState prevState) {
        synchronized (lock) {

            LOG.logDebug("onRichTextBarStateChanged " + state, null);

            if (NetworkUtils.isOffline(context)) {
                container.setVisibility(View.INVISIBLE);
            }

            pendingUpdate = new VisibilityUpdater(state, prevState);

            // apply the change on the container after a short delay
            container.postDelayed(pendingUpdate, 100);
        }
    }


    private class VisibilityUpdater implements Runnable {
        private final ToolbarState targetState;
        private final ToolbarState previousState;

        VisibilityUpdater(ToolbarState targetState, ToolbarState previousState) {
            this.targetState = targetState;
            this.previousState = previousState;
        }

        @Override
        public void run() {
            synchronized (lock) {
                // only the most recently scheduled update is applied
                if (this != pendingUpdate) {
                    return;
                }

                LOG.logDebug("Switching visibility " + targetState, null);
                // GONE when the target is HIDDEN or the keyboard is hidden, else VISIBLE; for
                // example a FULL target with the keyboard hidden gives GONE.
                final int visibility = targetState == ToolbarState.HIDDEN || keyboardHidden ? View.GONE : View.VISIBLE;

                boolean visibilityChanged = container.getVisibility() != visibility;

                if (visibilityChanged) {
                    container.setVisibility(visibility);
                } else {
                    // Same visibility as before: a layout pass is still requested so the bar is
                    // laid out for the new state.
                    container.requestLayout();
                }

                ((NewNoteFragment) host).onFormatModeChanged(previousState, keyboardHidden ? ToolbarState.HIDDEN : state);
            }
        }
    }


    /**
     * @return LANDSCAPE in landscape orientation, FULL otherwise
     */
    private ToolbarState getLandscapeState() {
        return ActivityHelper.isLandscape(context) ? ToolbarState.LANDSCAPE : ToolbarState.FULL;
    }

    /**
     * @return The mandated by preferences state
     */
    private ToolbarState getPreferredState() {
        return AppPrefs.formattingBarShown.get() ? getLandscapeState() : ToolbarState.HIDDEN;
    }

    /**
     * Restore the scroll position for the buttons
     */
    private void restoreScrollPosition() {
        if (isHidden()) {
            return;
        }

        // A null or unknown stored name finds no view, leaving the scroll untouched.
        String buttonName = AppPrefs.activeButton.get();

        View button = buttonsByName.get(buttonName);

        if (button != null) {
            formattingBar.setRestoreScrollToChild(button);
        }
    }

    /**
     * A null argument leaves that property unchanged on every list button; the indent buttons end
     * disabled whatever the arguments.
     */
    private void setListButtonsState(Boolean selected, Boolean enabled) {
        for (View button : listButtons) {
            if (selected != null) {
                button.setActivated(selected);
            }
            if (enabled != null) {
                button.setEnabled(enabled);
            }
        }

        setIndentButtonsEnabled(false);
    }

    /**
     * Always clears the activated state; null keeps each button's enabled flag.
     */
    private void setFormatButtonsState(Boolean enabled) {
        for (View button : formatButtons) {
            button.setActivated(false);
            if (enabled != null) {
                button.setEnabled(enabled);
            }
        }
    }

    /**
     * Return the internal name of the button (e.g. used in activeButton etc)
     */
    private String getButtonName(View button) {
        // Reverse lookup by view identity; null for views not in the map, such as the indent
        // buttons.
        for (Map.Entry<String, View> entry : buttonsByName.entrySet()) {
            if (entry.getValue() == button) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Asks the host fragment to restore its editor; ToolbarMenuCallback calls this on menu item
     * clicks.
     */
    public void onToolbarAction() {
        ((NewNoteFragment) host).restoreEditor();
    }

    /**
     * Touches only the list buttons' enabled flag, and the indent buttons end disabled either way.
     */
    public void setInteractionDisabled(boolean isDisabled) {
        setListButtonsState(null, !isDisabled);
    }

    public void onConfigurationChanged(boolean isEditable) {

        // we're doing this because depending on rotation we need a different state
        ToolbarState updatedState = getPreferredState();
        ToolbarState oldState = state;
        state = updatedState;

        scheduleVisibility(oldState);

        // The highlight button's enabled flag is only updated while it is visible.
        if (highlightButton.getVisibility() == View.VISIBLE) {
            highlightButton.setEnabled(isEditable);
        }

        restoreScrollPosition();
    }


    /**
     * Stores the toolbar visibility preference
     */
    public void toggleFormattingBar() {
        // With the new formatting bar the preference is always set to shown; otherwise it records
        // whether the bar is visible now.
        if (FormattingBarExperiment.Companion.isNewFormattingBar()) {
            AppPrefs.formattingBarShown.put(true);
        } else {
            AppPrefs.formattingBarShown.put(!isHidden());
        }
    }

    public void saveActiveButton() {
        // Only a visible bar with the editor focused records a button.
        if (!formattingBar.isEditorFocused() || isHidden()) {
            return;
        }

        View button = null;
        // do not remember format buttons when activating bullet list
        if (!formattingBar.isListContext()) {
            // The first selected format button in the order bold, italic, underline, highlight
            // wins; list buttons are checked only when none is selected.
            for (View b : formatButtons) {
                if (formattingBar.isButtonSelected(b)) {
                    button = b;
                    break;
                }
            }
            if (button == null) {
                for (View b : listButtons) {
                    if (formattingBar.isButtonSelected(b)) {
                        button = b;
                        break;
                    }
                }
            }
        } else {
            // list context - use the last list button
            button = listButtons[listButtons.length - 1];
        }

        if (button == null) {
            return;
        }

        String buttonName = getButtonName(button);
        AppPrefs.activeButton.put(buttonName);
    }

    public void restoreCheckboxState() {
        // Uses the same "checkbox" key that bindFormattingBar stores; before binding nothing
        // happens.
        View checkbox = buttonsByName.get("checkbox");
        if (checkbox != null) {
            formattingBar.setActiveButton(checkbox);
            formattingBar.setRestoreScrollToChild(checkbox);
        }
    }

    public void setKeyboardShown(boolean shown) {

        // Visibility is rescheduled only when the keyboard flag actually flips, with the current
        // state passed as the previous one.
        boolean wasKeyboardHidden = keyboardHidden;
        keyboardHidden = !shown;

        if (keyboardHidden != wasKeyboardHidden) {
            scheduleVisibility(state);
        }
    }

    public void attach(ViewGroup container, ToolbarHost host) {
        this.container = container;
        // A bar bound earlier is moved into the new container, replacing its children and filling
        // it.
        if (this.formattingBar != null) {
            this.container.removeAllViews();
            this.container.addView(formattingBar, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));

        }

        this.host = host;

        // The stored preference decides the initial state; setKeyboardShown then schedules only if
        // the keyboard flag differs from its last value.
        state = getPreferredState();
        setKeyboardShown(host.isKeyboardShown());
    }

    public void setIndentButtonsEnabled(boolean isEnabled) {
        indentRightButton.setEnabled(isEnabled);
        indentLeftButton.setEnabled(isEnabled);
    }

    public void onKeyboardChanged(boolean isEditable) {
        // A hidden bar is toggled visible on every call.
        if (isHidden()) {
            toggleVisibility();
        }

        if (highlightButton.getVisibility() == View.VISIBLE) {
            highlightButton.setEnabled(isEditable);
        }
    }

    public void toggleVisibility() {
        // Saved while the bar is still visible, since saveActiveButton does nothing once hidden.
        if (!isHidden()) {
            saveActiveButton();
        }

        ToolbarState oldState = state;
        // A visible state goes to HIDDEN; HIDDEN goes to FULL or LANDSCAPE by orientation.
        state = isHidden() ? getLandscapeState() : ToolbarState.HIDDEN;

        // restore scroll position only when the toolbar is visible
        if (!isHidden()) {
            restoreScrollPosition();
        }

        scheduleVisibility(oldState);
    }

    /**
     * Activation needs all three list buttons enabled; bullet and numbered lists also enable the
     * indent buttons, checkbox lists do not.
     */
    public void activateBullet() {
        if (areRequiredButtonsEnabled()) {
            bulletButton.setActivated(true);
            setIndentButtonsEnabled(true);
        }
    }

    public void activateCheckbox() {
        if (areRequiredButtonsEnabled()) {
            checkboxButton.setActivated(true);
        }
    }


    public void activateNumberedBullet() {
        if (areRequiredButtonsEnabled()) {
            numberedBulletButton.setActivated(true);
            setIndentButtonsEnabled(true);
        }
    }

    private boolean areRequiredButtonsEnabled() {
        return numberedBulletButton.isEnabled() && bulletButton.isEnabled() && checkboxButton.isEnabled();
    }

    /**
     * Must be called before any method that touches the button fields. The horizontal rule is
     * named in buttonsByName but belongs to neither array, and the indent buttons stay out of the
     * map.
     */
    public void bindFormattingBar(FormattingBar bar) {
        this.formattingBar = bar;

        boolean advanced = FormattingBarExperiment.Companion.isNewFormattingBar();
        //CHECKSTYLE:OFF
        boldButton = bar.findViewById(R.id.bold);
        buttonsByName.put("bold", boldButton);
        italicButton = bar.findViewById(androidx.core.R.id.italic);
        buttonsByName.put("italics", italicButton);
        underlineButton = bar.findViewById(R.id.underline);
        buttonsByName.put("underline", underlineButton);
        strikethroughButton = bar.findViewById(R.id.strikethrough);
        buttonsByName.put("strikethrough", strikethroughButton);
        highlightButton = bar.findViewById(R.id.highlight);
        buttonsByName.put("highlight", highlightButton);
        superscriptButton = bar.findViewById(R.id.superscript);
        buttonsByName.put("superscript", superscriptButton);
        subscriptButton = bar.findViewById(R.id.subscript);
        buttonsByName.put("subscript", subscriptButton);

        View horizontalRule = bar.findViewById(R.id.horizontal_rule);
        buttonsByName.put("horizontalrule", horizontalRule);

        bulletButton = bar.findViewById(R.id.bullet);
        buttonsByName.put("bullet", bulletButton);
        numberedBulletButton = bar.findViewById(R.id.numbered_bullet);
        buttonsByName.put("numbullet", numberedBulletButton);
        checkboxButton = bar.findViewById(androidx.appcompat.R.id.checkbox);
        buttonsByName.put("checkbox", checkboxButton);

        indentRightButton = bar.findViewById(R.id.indent_right);
        indentLeftButton = bar.findViewById(R.id.indent_left);
        //CHECKSTYLE:ON

        formatButtons = new View[]{
                boldButton, italicButton, underlineButton, highlightButton,
        };

        // The order of both arrays sets the search order in saveActiveButton.
        listButtons = new View[]{
                checkboxButton, bulletButton, numberedBulletButton
        };

    }


    /**
     * Attaches click listeners to buttons
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        // Set click listeners on buttons.
        for (View button : buttonsByName.values()) {
            button.setOnClickListener(listener);
        }

        // Indent buttons are not in buttonsByName, so they get the listener here.
        indentLeftButton.setOnClickListener(listener);
        indentRightButton.setOnClickListener(listener);
    }


    public void onButtonClicked(View v) {

        // Only clicks on activated buttons are recorded.
        if (!v.isActivated()) {
            return;
        }

        if (com.evernote.util.CollectionUtils.contains(v, listButtons)) {
            AppPrefs.listButton.set(getButtonName(v));
        } else if (com.evernote.util.CollectionUtils.contains(v, formatButtons)) {
            // The stored order is a comma-separated list of button names, most recent first, at
            // most three. Example: "bold,italics,underline" and a highlight click drop underline
            // and give "highlight,bold,italics"; a click on italics with "bold,italics" moves it
            // to the front, giving "italics,bold".
            String formatButtonOrder = AppPrefs.formatButtonOrder.get();
            String[] formatButtonNames = (TextUtils.isEmpty(formatButtonOrder)) ? new String[0] : formatButtonOrder.split(",");
            List<View> formatButtons = new ArrayList<>();
            for (String name : formatButtonNames) {
                formatButtons.add(buttonsByName.get(name));
            }
            if (formatButtons.contains(v)) {
                formatButtons.remove(v);
            } else {
                // keep at most 3 entries: drop the last one before adding
                if (formatButtons.size() == 3) {
                    formatButtons.remove(formatButtons.size() - 1);
                }
            }

            // the most recently used button goes first
            formatButtons.add(0, v);

            String[] activeButtonNames = new String[formatButtons.size()];
            for (int i = 0; i < activeButtonNames.length; i++) {
                View button = formatButtons.get(i);
                activeButtonNames[i] = getButtonName(button);
            }

            String updatedFormatButtonOrder = TextUtils.join(",", activeButtonNames);
            AppPrefs.formatButtonOrder.set(updatedFormatButtonOrder);
        }

        // An indent button that is a TextView or ImageView is deactivated after the click is
        // handled.
        if (INDENT_IDS.contains(v.getId())) {
            if (v instanceof TextView || v instanceof ImageView) {
                v.setActivated(false);
            }
        }

    }

    /**
     * Updates the toolbar state for the current orientation
     */
    public void refreshToolbarLayout() {
        if (isHidden()) {
            return;
        }

        saveActiveButton();
        formattingBar.clearSelection();

        ToolbarState oldState = state;
        ToolbarState newState = getLandscapeState();

        // Only a switch between FULL and LANDSCAPE reschedules visibility.
        if (newState != oldState) {
            final boolean allowKeyBoard = newState.allowKeyBoard;
            state = newState;
            scheduleVisibility(oldState);
        }

        // The 150 ms delay lets this run after any 100 ms visibility update posted above.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreScrollPosition();
                container.requestLayout();
            }
        }, 150);
    }

    /**
     * Show the formatting bar automatically, if hidden.
     */
    public Runnable autoShowToolbar(boolean byMenu) {
        // Always returns a Runnable, which ActionModeCallback runs when its mode ends. Only a
        // hidden bar on an editable note is shown: onKeyboardChanged toggles it visible and, if
        // the highlight button is visible, sets its enabled flag to byMenu; the returned
        // Runnable's showToolbarIfHidden then toggles it off again if it is still visible. In
        // every other case the Runnable does nothing.
        final Runnable showCallback;
        if (isHidden()) {

            if (!((NewNoteFragment) host).isEditable()) {
                LOG.logDebug("autoShowRichTextToolbar(): not auto showing rich text toolbar", null);
                showCallback = new Runnable() {
                    @Override
                    public void run() {
                        // nop
                    }
                };
            } else {

                onKeyboardChanged(byMenu);

                showCallback = new Runnable() {
                    @Override
                    public void run() {
                        showToolbarIfHidden();
                    }
                };
            }
        } else {
            showCallback = new Runnable() {
                @Override
                public void run() {
                    // nop
                }
            };
        }

        return showCallback;
    }

    public void hideToolbarButtons() {
        // deactivate all toolbar buttons.
        setFormatButtonsState(null);
        // Deactivates every format and list button, leaving enabled flags as they are; the indent
        // buttons end disabled.
        setListButtonsState(false, null);

    }

    public void onNoteEditableChanged(boolean isEditable) {

        ((NewNoteFragment) host).setInkEditorMode(isEditable);

    }

    /**
     * Turns off every format and list button; the indent buttons follow through
     * setListButtonsState.
     */
    void disableAllButtons() {
        setFormatButtonsState(false);
        setListButtonsState(false, false);
    }

    /**
     * Enables format and list buttons and clears their activation; the indent buttons still end
     * disabled.
     */
    void enableFormatButtons() {
        setFormatButtonsState(true);
        setListButtonsState(false, true);
    }

    /**
     * After the editor reported its styles: the active format button is remembered, and with
     * scroll the bar brings it into view.
     */
    public void updateFontState(boolean scroll) {
        saveActiveButton();
        if (scroll) {
            restoreScrollPosition();
        }
    }

    /**
     * While text is selected the list and indent buttons are off: a selection takes styles only.
     */
    public void setHasSelection(boolean hasSelection) {
        setInteractionDisabled(hasSelection);
    }

    public void resetAllButtons() {
        // Unlike enableFormatButtons, list buttons end disabled here.
        setFormatButtonsState(true);
        setListButtonsState(false, false);
    }

    /**
     * Toggles the toolbar off if it is currently visible.
     */
    public void showToolbarIfHidden() {
        if (isHidden()) {
            return;
        }

        toggleVisibility();
    }

    public boolean isHidden() {
        return state == ToolbarState.HIDDEN;
    }

    /*
     * EvernoteEditText.BackPressListener methods
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * By default returns a no-op implementation
     */
    public static class DefaultMenuCallback implements MenuCallback {
        @Override
        public boolean onMenuItemClicked(MenuItem item) {
            return false;
        }

        @Override
        public void onCreateMenu(Menu menu) {

        }
    }
}
