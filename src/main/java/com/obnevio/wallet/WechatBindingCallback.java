/*
 * Handles the WeChat binding result by removing dialog 8, showing dialog 11 when the code is 423,
 * and refreshing the binding status for every result.
 */
package com.obnevio.wallet;

import com.obnevio.wxapi.JsonResultCallback;

import org.json.JSONObject;

class WechatBindingCallback implements JsonResultCallback {

    private final WechatBindingBaseActivity activity;

    WechatBindingCallback(WechatBindingBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject result) {
        activity.removeDialog(8);
        // A missing code reads as 0, which counts as non-200 but shows no dialog.
        int code = result.optInt("code");
        if (code != 200) {
            if (code == 423) {
                //绑定过
                activity.showDialog(11);
            }
        }

        activity.fetchBindingStatus();
    }
}
