/*
 * Tracker callback that fills a LightNoteTrackParam.Builder with the login page's show-normal-page
 * event. The constructor ignores its fragment, and any argument that is not a builder fails the
 * cast.
 */
package com.evernote.ui.landing;

import app.text.CommonUtils;

import com.obnevio.lightnote.util.LightNoteTrackParam;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class ShowNormalPageTracker implements Function1 {
    ShowNormalPageTracker(final BobLandingFragment fragment) {
    }

    @Override
    public Object invoke(Object o) {
        CommonUtils.populateFields((LightNoteTrackParam.Builder) o, "login_page", "show_normal_page", "show", "account_signin");
        return Unit.INSTANCE;
    }
}
