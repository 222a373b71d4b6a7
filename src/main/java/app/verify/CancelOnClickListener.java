/*
 * Click handler that closes the activity hosting the given user-info verification fragment, and
 * does nothing when the fragment has no activity.
 */
package app.verify;

import android.view.View;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyUserInfoFragment;

public final class CancelOnClickListener implements View.OnClickListener {
    public final VerifyUserInfoFragment fragment;

    public CancelOnClickListener(VerifyUserInfoFragment verifyUserInfoFragment) {
        this.fragment = verifyUserInfoFragment;
    }

    @Override
    public final void onClick(View view) {
        VerifyUserInfoFragment verifyUserInfoFragment = this.fragment;
        int i = VerifyUserInfoFragment.defaultDialogId;
        // The host must be the activity subclass that the cast names; any other subclass throws
        // ClassCastException.
        BetterFragmentActivity betterFragmentActivity = verifyUserInfoFragment.mActivity;
        if (betterFragmentActivity != null) {
            ((EvernoteFragmentActivity) betterFragmentActivity).finish();
        }
    }
}
