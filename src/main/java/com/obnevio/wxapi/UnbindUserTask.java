/*
 * Callable that posts an auth token, with platform set to weixin, to unbindUserByAuthToken and
 * returns the JSON reply. Unlike BindUserTask, it sends no sessionId. The body is signed with
 * WechatLoginHelper.addSignature only after every field, including platform, has been added.
 * Request failures are logged and become an empty JSONObject.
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

class UnbindUserTask implements Callable {
    final String authToken;

    /**
     * The helper argument is not stored.
     */
    UnbindUserTask(WechatLoginHelper helper, String authToken) {
        this.authToken = authToken;
    }

    @Override
    public Object call() throws Exception {
        Request.Builder request = HttpHelper.newRequestBuilder(WechatLoginHelper.getServiceUrl() + "/third/auth/v1/unbindUserByAuthToken");

        new FormBody.Builder();
        JSONObject json = new JSONObject();
        try {
            json.put("authToken", authToken);
            json.put("appidFrom", "kollector");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This put is outside the try, so a JSONException here leaves call as an exception.
        json.put("platform","weixin");
        WechatLoginHelper.addSignature(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json.toString());
        request.method("POST", body);
        JSONObject resp = null;

        try {
            resp = HttpHelper.executeForJson(request.build());
        } catch (Exception ex) {
            WechatLoginHelper.LOGGER.logError(CommonUtils.newStringBuilder("verify wechat code get exception:").append(ex
                    .getMessage()).toString(), null);
            resp = new JSONObject();
        }

        return resp;
    }
}
