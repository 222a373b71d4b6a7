/*
 * Kotlin function that fills the given LightNoteTrackParam.Builder with fixed event fields for a
 * fast-login authorization failure. Its argument must be that builder type, or the cast throws.
 */
package com.evernote.ui.landing;

import com.obnevio.lightnote.util.LightNoteTrackParam;

import app.text.CommonUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class LoginAuthFailureCallback implements Function1 {

    LoginAuthFailureCallback(LandingActivityV7 landingActivityV7) {
    }

    @Override
    public Object invoke(Object builder) {
        CommonUtils.populateFields((LightNoteTrackParam.Builder) builder, "CM_Fast_login", "gain_authorizationpage_fail", "show", "account_signin");
        return Unit.INSTANCE;
    }
}
