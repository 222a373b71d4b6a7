/*
 * Receives one JSON reply on the main thread from WechatLoginHelper's query and status-check
 * methods.
 */
package com.obnevio.wxapi;

import org.json.JSONObject;

public interface JsonResultCallback {
    void onResult(JSONObject jsonObject);
}
