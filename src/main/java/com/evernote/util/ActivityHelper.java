package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.WindowCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.evernote.Evernote;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, as the lifecycle tracker reports them, and helpers to start and set
 * up activities.
 */
public class ActivityHelper {
    private static final List<Activity> sActivities = new ArrayList<>();

    public static synchronized void trackCreated(Activity activity) {
        sActivities.add(activity);
    }

    public static synchronized void trackDestroyed(Activity activity) {
        sActivities.remove(activity);
    }

    public static String getName(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    /** The live activities of the given class, oldest first. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Activity> List<T> findActivities(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Activity activity : sActivities) {
            if (type.isInstance(activity)) {
                found.add((T) activity);
            }
        }
        return found;
    }

    /** The live activities that are started, so on screen. */
    public static synchronized List<Activity> getVisibleActivities() {
        List<Activity> visible = new ArrayList<>();
        for (Activity activity : sActivities) {
            if (activity instanceof LifecycleOwner
                    && ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                visible.add(activity);
            }
        }
        return visible;
    }

    public static List<ResolveInfo> queryIntentActivities(Intent intent) {
        return Evernote.getAppContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Starts the activity growing out of the view that was tapped. */
    public static void startActivity(Activity activity, Intent intent, View view) {
        activity.startActivity(intent, ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle());
    }

    public static void startActivityWithView(Activity activity, Intent intent, View view) {
        startActivity(activity, intent, view);
    }

    public static void startActivityFromView(Activity activity, Intent intent, View view) {
        startActivity(activity, intent, view);
    }

    /** Before the content is set: a window without a title bar. */
    public static void setup(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /** Dark status bar icons, over the light screens; the navigation bar stays black, with light icons. */
    public static void updateSystemBars(Activity activity) {
        Window window = activity.getWindow();
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(true);
    }

    /** Whether the window must not take focus when it opens; no device here needs that. */
    public static boolean shouldSkipFocus(Activity activity) {
        return false;
    }

    /** Whether the window needs focus given back when it opens; no device here needs that. */
    public static boolean needsFocusFix(Activity activity) {
        return false;
    }

    // The soft keyboard of a screen: shown for a view, hidden for a view or a whole activity.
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
