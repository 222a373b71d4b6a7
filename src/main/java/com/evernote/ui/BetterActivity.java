package com.evernote.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.client.Account;
import com.evernote.util.Global;
import com.obnevio.login.LoginGate;

import java.util.HashMap;
import java.util.Map;

import app.log.AppLogger;

/**
 * Base activity: dialogs shown by id (built by {@link #buildDialog(int)}, kept by the framework
 * across configuration changes), a main-thread handler, and the account the activity works on.
 */
public class BetterActivity extends AppCompatActivity {
    protected static final AppLogger LOGGER = AppLogger.forClass(BetterActivity.class);

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /** True once the activity is finishing or destroyed; no dialog is shown after that. */
    public boolean mbIsExited;
    /** The text of the message dialogs built from it, set before they are shown. */
    public String msDialogMessage;
    /** The id of the dialog last asked for. */
    public Integer mCurrentDialog;
    /** Set when {@link #mCurrentDialog} could not be shown yet: it shows once the activity resumes. */
    public boolean mShouldShowDialog;

    private final Map<Integer, Dialog> mDialogs = new HashMap<>();
    @Nullable
    private Account mAccount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mAccount = Global.accountManager().getAccountFromIntent(getIntent());
        super.onCreate(savedInstanceState);
    }

    /** The account given in the launch intent, else the current one. */
    public Account getAccount() {
        return mAccount != null ? mAccount : Global.accountManager().getAccount();
    }

    public void setAccount(@Nullable Account account, boolean updateIntent) {
        boolean changed = account != null && account != mAccount;
        mAccount = account;
        if (updateIntent && account != null) {
            Global.accountManager().putAccount(getIntent(), account);
        }
        if (changed) {
            onActiveAccountChanged(account);
        }
    }

    /** Whether this screen needs a signed-in account. */
    protected boolean isLoginRequired() {
        return true;
    }

    /** Opens the sign-in screen when this screen needs an account and none is signed in; true when it did. */
    protected boolean checkIfLoginNeeded() {
        if (isLoginRequired() && !Global.accountManager().isLoggedIn()) {
            LoginGate.startLogin(this, "");
            return true;
        }
        return false;
    }

    /** The app's in-process broadcasts, as this screen sends and hears them. */
    protected LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(this);
    }

    /** The screen now shows another account. */
    public void onActiveAccountChanged(@NonNull Account account) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mShouldShowDialog && mCurrentDialog != null) {
            mShouldShowDialog = false;
            betterShowDialog(mCurrentDialog);
        }
    }

    /** Builds the dialog of the given id; null when there is none. */
    @Nullable
    protected Dialog buildDialog(int id) {
        return null;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = buildDialog(id);
        if (dialog != null) {
            mDialogs.put(id, dialog);
        }
        return dialog;
    }

    /** Shows the dialog of the given id, unless the activity is going away. */
    public void betterShowDialog(int id) {
        if (mbIsExited || isFinishing()) {
            LOGGER.logDebug("betterShowDialog - activity is exiting, dialog " + id + " not shown", null);
            return;
        }
        mCurrentDialog = id;
        try {
            showDialog(id);
        } catch (Exception e) {
            LOGGER.logError("betterShowDialog - dialog " + id + " could not be shown", e);
            mShouldShowDialog = true;
        }
    }

    /** Dismisses the dialog of the given id and forgets it, so the next show builds it anew. */
    public void betterRemoveDialog(int id) {
        mDialogs.remove(id);
        try {
            removeDialog(id);
        } catch (Exception e) {
            LOGGER.logDebug("betterRemoveDialog - dialog " + id + " was not shown", null);
        }
    }

    /** Dismisses every dialog shown by id and forgets them. */
    public void betterRemoveAllDialogs() {
        for (Integer id : new java.util.ArrayList<>(mDialogs.keySet())) {
            betterRemoveDialog(id);
        }
    }

    /** The dialog shown under the id, or null. */
    public Dialog getDialogById(int id) {
        return mDialogs.get(id);
    }

    public boolean isDialogShowing(int id) {
        Dialog dialog = mDialogs.get(id);
        return dialog != null && dialog.isShowing();
    }

    /** Whether the activity is between onStart and onStop. */
    public boolean isActivityStarted() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /** Whether any dialog shown by id is up. */
    public boolean hasDialogsShowing() {
        for (Dialog dialog : mDialogs.values()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the pin lock may cover this screen. */
    public boolean isPinLockable() {
        return false;
    }

    /** The screen's name for analytics; null for none. */
    @Nullable
    public String getGAName() {
        return null;
    }

    @Override
    public void finish() {
        mbIsExited = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        mbIsExited = true;
        mHandler.removeCallbacksAndMessages(null);
        for (Dialog dialog : mDialogs.values()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        mDialogs.clear();
        super.onDestroy();
    }

}
