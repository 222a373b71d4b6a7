/*
 * Handles the WeChat connect preference. A connected account gets dialog 9 and a disconnect event;
 * otherwise a WeChat authorization request is sent if the WeChat app is found. Dialog 8 is shown
 * first in both cases but removed only on the connect path. The click always returns false,
 * including when the network is unreachable.
 */
package com.evernote.ui;

import android.preference.Preference;
import android.view.Gravity;
import android.widget.Toast;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obnevio.lightnote.R;
import com.obnevio.wxapi.WechatApiHolder;
import com.obnevio.wxapi.WechatLoginHelper;

class WeChatConnectClickListener implements Preference.OnPreferenceClickListener {
    /**
     * Fixed at construction, so it reflects the state when the listener was made, not at click
     * time.
     */
    final boolean connected;
    final AccountInfoPreferenceFragment fragment;

    WeChatConnectClickListener(AccountInfoPreferenceFragment fragment2, boolean z) {
        this.fragment = fragment2;
        this.connected = z;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (AccountInfoPreferenceFragment.handleNetworkUnreachable(this.fragment)) {
            return false;
        }
        this.fragment.activity.showDialog(8);
        if (this.connected) {
            this.fragment.activity.showDialog(9);
            AnalyticsTracker.track("account_login", "click_wechat_disconnect", "setting_page", null);
        } else {
            // The pending WeChat query flag is set before the request goes out, even when the app
            // turns out to be missing.
            this.fragment.setWechatQueryPending(true);
            new WechatLoginHelper(null);
            EvernotePreferenceActivity evernotePreferenceActivity = this.fragment.activity;
            // The SDK check is tried first; only if it reports false is the package manager asked
            // about "com.tencent.mm".
            boolean isWXAppInstalled = WechatApiHolder.getWxApi().isWXAppInstalled();
            if (!isWXAppInstalled) {
                isWXAppInstalled = NetworkUtils.isPackageInstalled(evernotePreferenceActivity, "com.tencent.mm");
            }
            if (!isWXAppInstalled) {
                ToastUtils.showToastWithGravity(R.string.wechat_not_installed_account_preference, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            }
            if (isWXAppInstalled) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_login_obnevio_kollector";
                WechatApiHolder.getWxApi().sendReq(req);
            }
            this.fragment.activity.removeDialog(8);
            AnalyticsTracker.track("account_login", "click_wechat_connect", "setting_page", null);
        }
        return false;
    }
}
