package com.evernote.sharing.wechatminiprogram;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.share.ShareManager;
import com.evernote.share.model.ShareInfo;
import com.obnevio.wxapi.WechatApiHolder;
import share.ShareTarget;

/**
 * When the sharing screen closes on an item that came from a store page (a non-empty store url),
 * offers it to WeChat with the share text, pointing at that page. Business items and an absent
 * WeChat are left alone.
 */
public class WeChatMiniProgramHelper {
    private final Context context;
    private final String shareText;
    private final boolean isBusiness;
    private final String storeUrl;

    public WeChatMiniProgramHelper(Context context, String shareText, boolean isBusiness, String storeUrl) {
        this.context = context;
        this.shareText = shareText;
        this.isBusiness = isBusiness;
        this.storeUrl = storeUrl;
    }

    public void start() {
        if (!(context instanceof Activity) || isBusiness || TextUtils.isEmpty(storeUrl)
                || !WechatApiHolder.isWechatInstalled(WechatApiHolder.getWxApi(), context)) {
            return;
        }
        ShareInfo info = new ShareInfo(shareText, shareText, storeUrl, null, null);
        ShareManager.getInstance().share((Activity) context, ShareTarget.WECHAT, info);
    }
}
