package com.evernote.ui.landing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evernote.client.Account;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

import app.api.BootstrapInfo;

/**
 * Base of the sign-in pages (landing, login, registration, reset, two-factor ...). A page lives in
 * the landing pager or, for the two-factor code, is shown as a dialog. Like a BetterFragment it owns
 * the block of 75 dialog ids that starts at {@link #getDialogId()}; its host builds those dialogs
 * through {@link #buildDialog(int)}.
 */
public abstract class BaseAuthFragment<T extends BetterFragmentActivity> extends DialogFragment {
    /** The hosting activity, from attach to detach; both names are read by the pages. */
    protected T mActivity;
    protected T activity;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /** True between onResume and onPause: a dialog may be shown at once, else it waits for resume. */
    protected boolean resumed;
    protected boolean dialogShowable;
    /** Held while a sign-in started by a page runs; a login result then belongs to it. */
    protected static final Object loginLock = new Object();
    protected static boolean loginInProgress;
    /** Guards {@link #destroyed}, which results arriving late read. */
    protected final Object lock = new Object();
    protected boolean destroyed;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (T) context;
        activity = mActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        dialogShowable = true;
    }

    @Override
    public void onPause() {
        resumed = false;
        dialogShowable = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public T getHostActivity() {
        return mActivity;
    }

    /** The activity the user sees now: the host, else the one in front. */
    @Nullable
    public Activity getVisibleActivity() {
        Activity current = Global.visibility().getCurrentActivity();
        return current != null ? current : mActivity;
    }

    public Account getAccount() {
        return mActivity != null ? mActivity.getAccount() : Global.accountManager().getAccount();
    }

    /** Whether an account is signed in on this device. */
    protected boolean hasAccount() {
        return Global.accountManager().hasLoggedInAccount();
    }

    public boolean isAttachedToActivity() {
        return mActivity != null && isAdded() && !mActivity.isFinishing();
    }

    /** The first id of this page's block of dialog ids. */
    public int getDialogId() {
        return 0;
    }

    /** Builds the dialog of the given id; null when this page has none. */
    @Nullable
    public Dialog buildDialog(int id) {
        return onCreateDialog(id);
    }

    @Nullable
    protected Dialog onCreateDialog(int id) {
        return null;
    }

    public void betterShowDialog(int id) {
        if (isAttachedToActivity()) {
            mActivity.betterShowDialog(id);
        }
    }

    public void betterRemoveDialog(int id) {
        if (mActivity != null) {
            mActivity.betterRemoveDialog(id);
        }
    }

    public void showDialog(int id) {
        betterShowDialog(id);
    }

    public void removeDialog(int id) {
        betterRemoveDialog(id);
    }

    /** Shows or hides this page when it stands as a dialog. */
    public void setDialogVisible(boolean visible) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (visible) {
                dialog.show();
            } else {
                dialog.hide();
            }
        }
    }

    /** Whether the page fills its screen rather than standing as a dialog over it. */
    protected boolean isFullScreen() {
        return false;
    }

    /** Whether the system's autofill may fill this page's fields. */
    protected boolean isAutofillAllowed() {
        return false;
    }

    /** The soft keyboard opened or closed; true when the page acted on it. */
    public boolean onSoftKeyboardStateChanged(boolean visible) {
        return false;
    }

    /** The page's title in the pager: its dialog title, else the sign-in label. */
    public String getTitle(Context context, int position) {
        String title = getDialogTitle(context, position);
        return title != null ? title : getSignInLabel(context, position);
    }

    @Nullable
    public String getDialogTitle(Context context, int position) {
        return null;
    }

    public String getSignInLabel(Context context, int stringId) {
        return context.getString(R.string.sign_in);
    }

    /** The pager has just brought this page to the front. */
    public void onPageShown() {
        notifyVisible();
    }

    /** The page became visible: it reads the bootstrap state again. */
    public void notifyVisible() {
    }

    /** Its host asks the page to redraw for the current test groups. */
    public void onRefreshRequested() {
    }

    /** Another service profile was chosen. */
    public void onProfileChanged() {
    }

    public void onBootstrapInfoReceived(BootstrapInfo bootstrapInfo) {
    }

    public void onBootstrapError(String error) {
    }

    public void onBootstrapUpdated() {
    }

    /** The account or its bootstrap state changed: the page shows it again. */
    public void refreshLoginState() {
    }

    /** Signs in again as this user, who is known here but has no valid token. */
    protected void launchSignInForUsername(String username) {
        if (mActivity instanceof LandingNavigator) {
            ((LandingNavigator) mActivity).showLoginPage(false, true, false, false, false);
        }
        if (mActivity instanceof LandingActivityV7) {
            ((LandingActivityV7) mActivity).getLoginFragment().setPrefillUsername(username);
        }
    }

    /** Opens the password reset for the last user name typed. */
    protected void startPasswordReset() {
        if (mActivity instanceof LoginHost) {
            ((LoginHost) mActivity).resetPasswordAction(com.evernote.AppPrefs.lastUsername.getValue(), null);
        }
    }
}
