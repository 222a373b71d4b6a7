package com.evernote.help;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.Evernote;

/**
 * A guided tour of the app: its steps are help actions, each aimed at a target on screen and
 * supplied by the screen that shows it; the tour is done once completed, for good.
 */
public class Tutorial {

    /** What a tutorial step points at. */
    public enum HelpTarget {
        OPEN_DRAWER, CLOSE_DRAWER, SHOW_SKITTLES_TABLET_TIP, CREATE_NOTEBOOKS, CREATE_LIST_FOR_TOMORROW,
        CREATE_TODO_LIST, CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX, SKITTLE_CLICK_TEXT_NOTE, SKITTLE_CLICK_REMINDER,
        SKITTLE_CLICK_CAMERA, SKITTLE_CLICK_HANDWRITING
    }

    /** A screen that supplies the steps aimed at its targets. */
    public interface HelpListener {
        @Nullable
        HelpAction loadTutorialStep(HelpTarget target, @Nullable Bundle bundle);
    }

    /** The text of a tutorial dialog, and what happens when it closes. */
    public abstract static class TutorialCallback {
        public String title;
        public String text;

        /** The dialog closed; showing tells whether the step goes on showing elsewhere. */
        public void onDialogFinished(boolean showing) {
        }
    }

    /** One step of a tutorial. */
    public static class HelpAction extends TutorialCallback {
        public enum State { NEW, STARTED, RESTARTED, DONE, CANCELLED }

        private final HelpTarget target;
        private State state = State.NEW;

        public HelpAction(HelpTarget target) {
            this(target, null, null);
        }

        public HelpAction(HelpTarget target, @Nullable String title, @Nullable String text) {
            this.target = target;
            this.title = title;
            this.text = text;
        }

        public HelpTarget getTarget() {
            return target;
        }

        public State getState() {
            return state;
        }

        /** Starts the step, or starts it again, and shows it. */
        public void start() {
            state = state == State.NEW ? State.STARTED : State.RESTARTED;
            show();
        }

        public void show() {
            execute();
        }

        /** What the step does on screen. */
        public void execute() {
        }

        public void complete() {
            state = State.DONE;
        }

        /** The user did what the step asked: it is done, and the tour goes on. */
        public void advance() {
            complete();
        }

        public void onDone() {
            complete();
        }

        public void cancel() {
            state = State.CANCELLED;
        }

        /** Gets the step ready before it starts; isNewAccount for an account made just now. */
        public void prepare(boolean isNewAccount) {
        }

        /** The step's prompt went away: a step not done is cancelled. */
        public void dismiss() {
            if (state != State.DONE) {
                cancel();
            }
        }

        /** Tutorials were turned on or off. */
        public void onToggle(boolean enabled) {
        }

        /** The tutorials start over: the step is new again. */
        public void onReset() {
            state = State.NEW;
        }

        @Override
        public void onDialogFinished(boolean showing) {
            if (!showing) {
                dismiss();
            }
        }
    }

    private final String key;

    public Tutorial(String key) {
        this.key = key;
    }

    /** Whether the tour was completed, as the help preferences keep it. */
    public boolean isCompleted() {
        return HelpPreferences.getPreferences(Evernote.getAppContext()).getLong(key, -1) >= 0;
    }
}
