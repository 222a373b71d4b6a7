/*
 * Exchanges a WeChat authorization code for a server session. call() posts the code and a fixed
 * channel id, signed by WechatLoginHelper.addSignature, to the verify endpoint and returns the
 * parsed JSON reply. verifyWechatCode runs it on the io scheduler and reads code and
 * content.sessionId from the result.
 */
package com.obnevio.wxapi;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.evernote.util.HttpHelper;

import java.util.concurrent.Callable;

import login.CountdownPresenter;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import app.text.CommonUtils;

class VerifyWechatAuthTask implements Callable {
    final String verificationCode;

    VerifyWechatAuthTask(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public Object call() throws Exception {
        Request.Builder _request = HttpHelper.createRequestBuilder(WechatLoginHelper.getServiceUrl() + "/third/auth/v1/verifyWechatAuth");
        JSONObject json = new JSONObject();
        json.put("verificationCode", verificationCode);
        String channelId = "YOUR_WECHAT_APP_ID";
        json.put("channelId", channelId);
        // The signature covers verificationCode and channelId, so both must be put before this
        // call.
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
            // On any failure an empty object is returned; its missing code reads as 0, which
            // verifyWechatCode treats as an error.
            result = new JSONObject();
        }
        return result;
    }
}
