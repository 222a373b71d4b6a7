package com.evernote.ui;

import android.content.Intent;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.client.Account;

/**
 * Base fragment of a {@link BetterFragmentActivity}: it owns the block of 75 dialog ids that
 * starts at {@link #getDialogId()}, builds those dialogs, and shows them through its activity.
 */
public class BetterFragment<T extends BetterFragmentActivity> extends Fragment {
    /** The hosting activity, from attach to detach. */
    public T mActivity;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /** True once the fragment is destroyed. */
    public boolean mbIsExited;
    private final android.util.SparseIntArray mDialogArgs = new android.util.SparseIntArray();

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (T) context;
    }

    @Override
    public void onDestroy() {
        mbIsExited = true;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** The first id of this fragment's block of dialog ids. */
    public int getDialogId() {
        return 0;
    }

    protected String getFragmentName() {
        return getClass().getSimpleName();
    }

    /** Builds the dialog of the given id, with the argument it was shown with; null when there is none. */
    @Nullable
    public Dialog buildDialog(int id) {
        return buildDialog(id, mDialogArgs.get(id));
    }

    @Nullable
    public Dialog buildDialog(int id, int arg) {
        return onCreateDialog(id);
    }

    @Nullable
    public Dialog onCreateDialog(int id) {
        return null;
    }

    public void onPrepareDialog(int id, Dialog dialog) {
    }

    public void betterShowDialog(int id) {
        if (isAttachedToActivity()) {
            mActivity.betterShowDialog(id);
        }
    }

    /** Shows the dialog of the given id, built with this argument (a message, a count ...). */
    public void betterShowDialog(int id, int arg) {
        mDialogArgs.put(id, arg);
        betterShowDialog(id);
    }

    public void betterRemoveDialog(int id) {
        if (mActivity != null) {
            mActivity.betterRemoveDialog(id);
        }
    }

    public void betterRemoveAllDialogs() {
        if (mActivity != null) {
            mActivity.betterRemoveAllDialogs();
        }
    }

    @SuppressWarnings("deprecation")
    public void showDialog(int id) {
        betterShowDialog(id);
    }

    public void removeDialog(int id) {
        betterRemoveDialog(id);
    }

    public Dialog getDialogById(int id) {
        return mActivity == null ? null : mActivity.getDialogById(id);
    }

    public boolean isDialogShowing(int id) {
        return mActivity != null && mActivity.isDialogShowing(id);
    }

    public boolean betterHasDialogsShowing() {
        return mActivity != null && mActivity.hasDialogsShowing();
    }

    /** The soft keyboard opened or closed; true when the fragment acted on it. */
    public boolean onSoftKeyboardStateChanged(boolean visible) {
        return false;
    }

    /** Attached, and the activity is not going away. */
    public boolean isAttachedToActivity() {
        return mActivity != null && isAdded() && !mActivity.isFinishing() && !mActivity.mbIsExited;
    }

    public T getHostActivity() {
        return mActivity;
    }

    public Account getAccount() {
        return mActivity.getAccount();
    }

    public void setActivityResult(int resultCode, Intent data) {
        if (mActivity != null) {
            mActivity.setResult(resultCode, data);
        }
    }

    public void finishActivity() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }
}
