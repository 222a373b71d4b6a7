package com.obnevio.login;

import com.evernote.ui.BetterFragmentActivity;

/** Dialogs of the WeChat sign-in that the sign-in pages build by their ids. */
public final class LoginDialogs {
    private LoginDialogs() {
    }

    /** The WeChat sign-in session has expired: the user may sign in again to connect (dialog 988). */
    public static void showWechatLoginDialog(BetterFragmentActivity activity) {
        activity.betterShowDialog(988);
    }
}
