/*
 * Holds one lazily created WeChat SDK handle for the process and offers an install check.
 */
package com.obnevio.wxapi;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.ui.helper.NetworkUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatApiHolder {
    private static IWXAPI wxApi;

    /**
     * Trusts the SDK first and asks the package manager by package name only when the SDK reports
     * the app as not installed.
     */
    public static boolean isWechatInstalled(IWXAPI wxApi, Context context) {
        boolean isWechatSdk = wxApi.isWXAppInstalled();
        return !isWechatSdk ? NetworkUtils.isPackageInstalled(context, "com.tencent.mm") : isWechatSdk;
    }

    /**
     * The first call creates the handle from the application context and registers the app id;
     * later calls return the cached instance.
     */
    public static IWXAPI getWxApi() {
        IWXAPI wxApi = WechatApiHolder.wxApi;
        if (wxApi == null) {
            Context inst = Evernote.getAppContext();
            wxApi = WXAPIFactory.createWXAPI(inst, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            WechatApiHolder.wxApi = wxApi;
        }
        return wxApi;
    }
}
