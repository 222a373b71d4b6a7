/*
 * Callable that posts the current WeChat sessionId and an auth token to the bindUserByAuthToken
 * endpoint and returns the JSON reply. WechatLoginHelper.addSignature runs after every field is
 * put, so it sees the complete body. A failure while executing the request is logged and turned
 * into an empty JSONObject, so call never returns null from that step.
 */
package com.obnevio.wxapi;

import app.text.CommonUtils;

import com.evernote.util.HttpHelper;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

class BindUserTask implements Callable {
    final String authToken;

    /**
     * The helper argument is not stored; shared values come from WechatLoginHelper's static
     * members.
     */
    BindUserTask(WechatLoginHelper helper, String authToken) {
        this.authToken = authToken;
    }

    @Override
    public Object call() throws Exception {
        Request.Builder request = HttpHelper.newRequestBuilder(WechatLoginHelper.getServiceUrl() + "/third/auth/v1/bindUserByAuthToken");

        new FormBody.Builder();
        JSONObject json = new JSONObject();
        try {
            json.put("sessionId", WechatLoginHelper.sessionId);
            json.put("authToken", authToken);
            json.put("appidFrom", "kollector");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WechatLoginHelper.addSignature(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json.toString());
        request.method("POST", body);
        JSONObject resp = null;

        try {
            resp = HttpHelper.executeForJson(request.build());
        } catch (Exception ex) {
            WechatLoginHelper.LOGGER.logError(CommonUtils.newStringBuilder("verify wechat code get exception:").append(ex
                    .getMessage()).toString(), null);
            // An empty object stands for a failure, so callers have to check for the keys they
            // expect rather than for null.
            resp = new JSONObject();
        }

        return resp;
    }
}
