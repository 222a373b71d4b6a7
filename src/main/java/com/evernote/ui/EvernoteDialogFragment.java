package com.evernote.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment of one of the app's screens: it keeps that screen as its activity and hears
 * its dialog's buttons.
 */
public class EvernoteDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    protected EvernoteFragmentActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (EvernoteFragmentActivity) context;
    }

    public EvernoteFragmentActivity getHostActivity() {
        return activity;
    }

    /** Attached, and the activity is not going away. */
    public boolean isAttachedToActivity() {
        return activity != null && isAdded() && !activity.isFinishing();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
