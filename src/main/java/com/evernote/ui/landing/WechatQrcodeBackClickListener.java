/*
 * Forwards a click to WechatQrcodeActivity.onBackClicked and leaves what back does to the
 * activity.
 */
package com.evernote.ui.landing;

import android.view.View;

class WechatQrcodeBackClickListener implements View.OnClickListener {
    final WechatQrcodeActivity activity;

    WechatQrcodeBackClickListener(WechatQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackClicked();
    }
}
