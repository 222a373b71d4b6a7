/*
 * Static helpers that decide when the landing screen must reopen for reauthentication.
 * launchAuthForIntent narrows the check to the account named by an intent and defers to
 * launchAuthActivityIfNeeded, which starts LandingActivityV7 in reauth mode. The other helpers
 * read account state or prefs and log.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import app.log.AppLogger;

public class LandingAuthUtils {

    public static final int NO_FLAGS = 0;
    protected static final AppLogger LOGGER = AppLogger.forClass(LandingAuthUtils.class);

    /**
     * Returns true only when it has started the landing activity. A null context logs a warning
     * and returns false.
     */
    public static boolean launchAuthActivityIfNeeded(@Nullable final Context context, @Nullable final Account targetAccount) {
        if (context == null) {
            LOGGER.logWarn("launchAuthActivityIfNeeded - context is null; aborting and returning false", null);
            return false;
        }
        // Reauth is needed when the given account has neither a personal nor a business auth
        // token, or when bootstrap reports opted out. The opt-out case applies even when the
        // account is null, and then no username is prefilled.
        if ((targetAccount != null && TextUtils.isEmpty(targetAccount.getInfo().getAuthToken())
                && TextUtils.isEmpty(targetAccount.getInfo().getBusinessAuthToken()))
                || BootstrapManager.getInstance().isOptedOut()) {
            //user is logged in, but has no or bad auth token;
            LOGGER.logDebug("OnCreate::No auth token found but user was loggedin", null);
            Intent intent = new Intent(context, LandingActivityV7.class);
            intent.putExtra("reauth", true);
            if (targetAccount != null) {
                intent.putExtra("EXTRA_PREFILL_USERNAME", targetAccount.getInfo().getUsername());
            }
            // The new-task flag is required because the context passed in may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static boolean launchAuthForIntent(final EvernoteFragmentActivity main, final Intent intent) {
        Account targetAccount = Global.accountManager().getAccountFromIntent(intent);
        // A null account, or one whose user id differs from the activity's current account,
        // returns false without launching anything.
        if (targetAccount == null || targetAccount.getUserId() != main.getAccount().getUserId()) {
            return false;
        }

        return launchAuthActivityIfNeeded(main, targetAccount);
    }

    public static void showActiveAccountNotFoundToastIfEligible(@NonNull final String callerTag) {
        // The toast appears only when no logged-out users are persisted. Otherwise the missing
        // account is treated as a logout and is only logged.
        if (!AppPrefs.PERSISTED_LOGGED_OUT_USERS.value().isEmpty()) {
            LOGGER.logDebug("showActiveAccountNotFoundToastIfEligible/" + callerTag + " - PERSISTED_LOGGED_OUT_USERS is not empty; user logged out somehow", null);
        } else {
            LOGGER.logDebug("showActiveAccountNotFoundToastIfEligible/" + callerTag + " PERSISTED_LOGGED_OUT_USERS is empty", null);
            ToastUtils.showToastWithGravity(R.string.active_account_not_found, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
        }
    }

    /**
     * True only when the current account is active, has an email, and has an empty auth token. An
     * inactive account always yields false.
     */
    public static boolean isAuthTokenMissing() {
        Account account = Global.accountManager().getAccount();
        return account.isActive() && TextUtils.isEmpty(
                account.getInfo().getAuthToken()) && !TextUtils.isEmpty(
                account.getInfo().getEmail());
    }
}
