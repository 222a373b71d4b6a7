/*
 * pollQrcodeStatus posts this with a 5000 ms delay on 401 or an unlisted code; running it starts
 * the next poll with the same helper and callback, which keeps the loop going.
 */
package com.obnevio.wxapi;

import com.evernote.ui.landing.WechatQrcodeActivity;

class RetryQrcodeRunnable implements Runnable {
    final WechatLoginHelper helper;
    final WechatQrcodeActivity.QrcodeCallback callback;

    RetryQrcodeRunnable(WechatLoginHelper helper, WechatQrcodeActivity.QrcodeCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void run() {
        helper.pollQrcodeStatus(callback);
    }
}
