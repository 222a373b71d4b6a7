/*
 * Handles the tap on the account sign-in option of the landing page. Until the privacy agreement
 * is checked, it only hides the keyboard and shows a tip. After that, it records a click event and
 * then acts on isYxbjAppInstalled.
 */
package com.evernote.ui.landing;

import android.view.View;
import android.widget.Toast;

import app.push.AppStoreHelper;
import app.text.CommonUtils;

import com.evernote.Evernote;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.LightNoteTracker;
import com.obnevio.lightnote.util.LightNoteTrackParam;
import com.obnevio.ssologin.YxSsoLoginUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class EvernoteLoginClickListener implements View.OnClickListener {
    EvernoteLoginClickListener(final BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (!fragment.isPrivacyAgreed()) {
            fragment.hideKeyboard();
            ToastUtils.showToastText(fragment.getString(R.string.agree_privacy_tips), Toast.LENGTH_LONG);
            return;
        }
        LightNoteTracker.INSTANCE.track(new Function1<LightNoteTrackParam.Builder, Unit>() {
            @Override
            public Unit invoke(LightNoteTrackParam.Builder builder) {
                CommonUtils.populateFields(builder, "login_page", "click_evernote", "click", "account_signin");
                return Unit.INSTANCE;
            }
        });
        boolean isYxbjAppInstalled = YxSsoLoginUtil.INSTANCE.isYxbjAppInstalled(Evernote.getAppContext());
        // Exactly one branch runs. When isYxbjAppInstalled is false, the store page for the given
        // package opens. When it is true, the fragment's landing activity is reset.
        if (!isYxbjAppInstalled) {
            AppStoreHelper.openAppStore("com.obnevio");
        }
        if (Boolean.valueOf(isYxbjAppInstalled)) {
            BobLandingFragment.resetLandingActivity(fragment);
        }
    }

    final BobLandingFragment fragment;
}
