/*
 * Kotlin two-argument callback for an SSO login result that takes a token and a success flag. It
 * first hides the progress dialog. On success it marks mTrackKollectorLoginSuccess and calls
 * loginAction with the token. On failure it shows a long toast and tracks the failure through
 * LoginAuthFailureCallback.
 */
package com.evernote.ui.landing;

import android.widget.Toast;
import com.evernote.client.EvernoteSession;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.LightNoteTracker;

import java.util.Objects;
import kotlin.jvm.functions.Function2;

public final class SsoLoginResultCallback implements Function2 {
    public final LandingActivityV7.SsoCallback owner;

    public SsoLoginResultCallback(LandingActivityV7.SsoCallback owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object tokenArg, Object successArg) {
        LandingActivityV7.SsoCallback callback = this.owner;
        String token = (String) tokenArg;
        Boolean success = (Boolean) successArg;
        callback.activity.hideGenericProgressDialog();
        if (success) {
            callback.activity.mTrackKollectorLoginSuccess = true;
            // The token is placed on a new LoginParams as yxAuthToken before loginAction is
            // called.
            EvernoteSession.LoginParams loginParams = new EvernoteSession.LoginParams();
            loginParams.yxAuthToken = token;
            callback.activity.loginAction(loginParams);
        } else {
            ToastUtils.showToastText(callback.activity.getString(R.string.auth_login_authorized_fail), Toast.LENGTH_LONG);
            LightNoteTracker lightNoteTracker = LightNoteTracker.INSTANCE;
            LandingActivityV7 activity = this.owner.activity;
            int i = LandingActivityV7.sLoginSource;
            Objects.requireNonNull(activity);
            lightNoteTracker.track(new LoginAuthFailureCallback(activity));
        }
        // Returns null rather than Unit, so callers get no value back.
        return null;
    }
}
