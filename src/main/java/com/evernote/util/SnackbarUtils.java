package com.evernote.util;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evernote.client.Account;
import com.google.android.material.snackbar.Snackbar;
import com.obnevio.lightnote.R;

/**
 * Short messages at the bottom of a screen, in a snackbar on the given view, or as a toast when
 * there is no view to show it on.
 */
public class SnackbarUtils {

    /** Shows the message, with an action when both its text and listener are given. */
    public static void showSnackbar(@Nullable View view, CharSequence message, @Nullable CharSequence actionText,
                                    @Nullable View.OnClickListener action, int duration) {
        if (view == null) {
            ToastUtils.showToastText(message, duration == Snackbar.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            return;
        }
        Snackbar snackbar = Snackbar.make(view, message, duration == 0 ? Snackbar.LENGTH_SHORT : duration);
        if (actionText != null && action != null) {
            snackbar.setAction(actionText, action);
        }
        snackbar.show();
    }

    public static void showSnackbar(@Nullable View view, @StringRes int message, int duration) {
        View anchor = view;
        String text = (anchor != null ? anchor.getContext() : com.evernote.Evernote.getAppContext()).getString(message);
        showSnackbar(view, text, null, null, duration);
    }

    public static void showSnackbarWithAction(@Nullable View view, CharSequence message, @Nullable CharSequence actionText,
                                              @Nullable View.OnClickListener action, int duration) {
        showSnackbar(view, message, actionText, action, duration);
    }

    public static void showMessage(@Nullable View view, CharSequence message, @Nullable CharSequence actionText,
                                   @Nullable View.OnClickListener action, int duration) {
        showSnackbar(view, message, actionText, action, duration);
    }

    public static void show(@Nullable View view, @StringRes int message, int duration) {
        showSnackbar(view, message, duration);
    }

    public static void showInView(@Nullable View view, @StringRes int message, int duration) {
        showSnackbar(view, message, duration);
    }

    public static void show(@StringRes int message) {
        showSnackbar(null, message, 0);
    }

    /** Tells which account the screen now shows. */
    public static void showContextSwitchPrompt(Activity activity, @Nullable Account account, @Nullable View anchor) {
        if (account == null) {
            return;
        }
        showSnackbar(anchor, activity.getString(R.string.en_switched_account, account.getInfo().getUsername()), null, null, 0);
    }

    /** At a main screen's start: tells of the switch when the screen shows an account other than the current one. */
    public static void showIfNeeded(Activity activity, @Nullable Account account, @Nullable View anchor) {
        if (account != null && !account.equals(Global.accountManager().getAccount())) {
            showContextSwitchPrompt(activity, account, anchor);
        }
    }
}
