package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

/**
 * The soft keyboard of a screen: shown for a view, hidden for a view or a whole activity.
 */
public class ActivityHelper2 {

    /** The input method calls of one context. */
    public static class KeyboardHelper {
        private final InputMethodManager imm;

        public KeyboardHelper(Context context) {
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        public void showSoftInput(View view, int flags) {
            imm.showSoftInput(view, flags);
        }

        public void hideSoftInput(IBinder windowToken, int flags) {
            imm.hideSoftInputFromWindow(windowToken, flags);
        }

        /** Starts the view's input anew, after its text was replaced. */
        public void resetInput(View view) {
            imm.restartInput(view);
        }
    }

    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        new KeyboardHelper(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        hideSoftInputFromWindow(context, view.getWindowToken(), 0);
    }

    /** Hides the keyboard of whatever view of the activity has it. */
    public static void hideKeyboard(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        hideSoftInputFromWindow(activity, view.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(@Nullable Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftInput(@Nullable Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftInputFromWindow(Context context, @Nullable IBinder windowToken, int flags) {
        if (windowToken != null) {
            new KeyboardHelper(context).hideSoftInput(windowToken, flags);
        }
    }

    public static void setKeyboardVisible(Activity activity, boolean visible) {
        View focus = activity.getCurrentFocus();
        if (visible && focus != null) {
            showKeyboard(activity, focus);
        } else if (!visible) {
            hideKeyboard(activity);
        }
    }

    /** The camera takes the screen for text recognition: the keyboard goes. */
    public static void onOcrSelected(Activity activity) {
        hideKeyboard(activity);
    }

    /** Keeps the keyboard away while text recognition shows, as layouts change. */
    public static void update(Activity activity) {
        hideKeyboard(activity);
    }

    /** Rebuilds the activity's menu, after the state it shows changed. */
    public static void refresh(@Nullable Activity activity) {
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }
}
