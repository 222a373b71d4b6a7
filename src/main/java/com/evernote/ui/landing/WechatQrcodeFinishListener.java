package com.evernote.ui.landing;

import android.view.View;

class WechatQrcodeFinishListener implements View.OnClickListener {
    final WechatQrcodeActivity activity;

    WechatQrcodeFinishListener(WechatQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Finishes without setting a result, unlike the success and cancel paths.
        activity.finish();
    }
}
