/*
 * Handles the WeChat option on the landing page. After the privacy gate and a click event, it
 * marks a WeChat login as loading on LandingActivity. Unless an account is already logged in, it
 * then shows the host's progress dialog and sends a WeChat auth request through a new
 * WechatLoginHelper.
 */
package com.evernote.ui.landing;

import android.view.View;
import android.widget.Toast;

import app.text.CommonUtils;

import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.LightNoteTracker;
import com.obnevio.lightnote.util.LightNoteTrackParam;
import com.obnevio.wxapi.WechatLoginHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class WechatLoginClickListener implements View.OnClickListener {
    WechatLoginClickListener(final BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        if (!fragment.isPrivacyAgreed()) {
            fragment.hideKeyboard();
            ToastUtils.showToastText(fragment.getString(R.string.agree_privacy_tips), Toast.LENGTH_LONG);
            return;
        }

        LightNoteTracker.INSTANCE.track(new Function1<LightNoteTrackParam.Builder, Unit>() {
            @Override
            public Unit invoke(LightNoteTrackParam.Builder builder) {
                CommonUtils.populateFields(builder, "login_page", "click_wechat", "click", "account_signin");
                return Unit.INSTANCE;
            }
        });

        // These static flags are written before the logged-in check, so an early return still
        // leaves them set.
        LandingActivity.mWechatLoginLoading = true;
        LandingActivity.isWechatLoginFromOneClick = false;
        if (Global.accountManager().hasLoggedInAccount()) {
            return;
        }
        ((LoginHost) fragment.activity).showGenericProgressDialog();
        WechatLoginHelper wechatLoginHelper = new WechatLoginHelper(null);
        wechatLoginHelper.sendWechatAuth(this.fragment);
    }

    final BobLandingFragment fragment;
}
