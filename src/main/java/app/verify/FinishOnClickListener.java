/*
 * Click handler that closes the activity hosting the given password verification fragment, and
 * does nothing when the fragment has no activity.
 */
package app.verify;

import android.view.View;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyPasswordFragment;

public final class FinishOnClickListener implements View.OnClickListener {
    public final VerifyPasswordFragment fragment;

    @Override
    public final void onClick(View view) {
        VerifyPasswordFragment verifyPasswordFragment = this.fragment;
        int i = VerifyPasswordFragment.defaultDialogId;
        // The host must be the activity subclass that the cast names; any other subclass throws
        // ClassCastException.
        BetterFragmentActivity betterFragmentActivity = verifyPasswordFragment.mActivity;
        if (betterFragmentActivity != null) {
            ((EvernoteFragmentActivity) betterFragmentActivity).finish();
        }
    }

    public FinishOnClickListener(VerifyPasswordFragment verifyPasswordFragment) {
        this.fragment = verifyPasswordFragment;
    }
}
