/*
 * Posts a signed JSON body to the bind-status endpoint on the current service host and returns the
 * parsed reply. The body holds authToken, plus platform when one is given.
 * WechatLoginHelper.checkBindStatus and checkBindStatusForPlatform wrap it in a Single.
 */
package com.obnevio.wxapi;

import android.text.TextUtils;

import com.evernote.util.HttpHelper;

import java.util.concurrent.Callable;

import login.CountdownPresenter;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import app.text.CommonUtils;

class CheckBindStatusTask implements Callable {
    final String authToken;
    final String platform;

    CheckBindStatusTask(String authToken, String platform) {
        this.authToken = authToken;
        this.platform = platform;
    }

    @Override
    public Object call() throws Exception {
        Request.Builder _request = HttpHelper.createRequestBuilder(WechatLoginHelper.getServiceUrl() + "/third/auth/v1/checkBindStatusByAuthToken");
        JSONObject json = new JSONObject();
        json.put("authToken", authToken);
        // A null or empty platform leaves the key out, so it is neither sent nor signed.
        if (!TextUtils.isEmpty(platform)) {
            json.put("platform", platform);
        }
        // Signing must come after every other field is put, because addSignature hashes only the
        // keys present at that moment.
        WechatLoginHelper.addSignature(json);
        String jsonStr = json.toString();
        String mime = "application/json; charset=utf-8";
        RequestBody _body = RequestBody.create(MediaType.parse(mime), jsonStr);

        _request.method("POST", _body);
        JSONObject result;
        try {
            result = HttpHelper.executeForJson(_request.build());
        } catch (Exception e) {
            CountdownPresenter.LOGGER.logError(CommonUtils.newStringBuilder("verify wechat code get exception:").append(e.getMessage()).toString(), null);
            // A failed request yields an empty object, so callers reading optInt("code") get 0
            // instead of an exception.
            result = new JSONObject();
        }
        return result;
    }
}
