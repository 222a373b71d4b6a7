/*
 * Callback for a bridged operation: it reports the start, error text or a JSON result, and
 * supplies the Context to work in.
 */
package com.obnevio.wxapi;

import android.content.Context;

import org.json.JSONObject;

public interface BridgeCallback {
    void onStart();
    void onError(String info);
    void onSuccess(JSONObject result);
    Context getContext();
}
