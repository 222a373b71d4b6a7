/*
 * Callable that asks the loginStatusCheck endpoint about the current WeChat sessionId and returns
 * its JSON reply. It builds the body, signs it through WechatLoginHelper.addSignature and posts it
 * as JSON. Request failures are logged and give an empty JSONObject, but a JSONException from
 * building the body is not caught and leaves call as an exception.
 */
package com.obnevio.wxapi;

import app.text.CommonUtils;

import com.evernote.util.HttpHelper;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

class LoginStatusCheckTask implements Callable {
    /**
     * The helper is not kept; the session id is read from WechatLoginHelper's static field when
     * call runs.
     */
    LoginStatusCheckTask(WechatLoginHelper helper) {
    }

    @Override
    public Object call() throws Exception {
        Request.Builder request = HttpHelper.newRequestBuilder(WechatLoginHelper.getServiceUrl() + "/third/auth/v1/loginStatusCheck");
        JSONObject json = new JSONObject();
        json.put("sessionId", WechatLoginHelper.sessionId);
        json.put("channelId", "YOUR_WECHAT_APP_ID");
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
