/*
 * Verifies a password-reset one-time code by POSTing it with the recipient to the service host's
 * PreResetPassword.action, signed with a hash over the fields. call builds the form, computes the
 * signature, sends the request, logs the reply without its sessionId, and caches any new session
 * id for the recipient. A session id cached by an earlier call for the same recipient goes into
 * both the signature and the form, so successive calls chain through that cache.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.android.edam.EdamHash;
import com.evernote.ui.helper.BootstrapManager;
import com.obnevio.lightnote.R;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

class PasswordResetOtpTask implements Callable {

  final String recipient;
  final String otp;

  PasswordResetOtpTask(String recipient, String otp) {
    this.recipient = recipient;
    this.otp = otp;
  }

  /**
   * Never returns null: a network or parse failure broadcasts the verify-fail error and returns an
   * empty JSONObject.
   */
  @Override
  public Object call() throws Exception{
    Request.Builder verifyCodeRequest = HttpHelper.newRequestBuilder(
            new StringBuilder("https://").append(BootstrapManager.getInstance().getServiceHost())
                    .append("/PreResetPassword.action").toString());
    FormBody.Builder formBuilder = new FormBody.Builder();

    String mSessionId = SignupUtil.getCachedSessionId(recipient);
    long tpTime = System.currentTimeMillis();
    // The signed text is "otp=", the code, "recipient=", the recipient, then "sessionid=" and the
    // id only when one is cached, then "timestamp=" and the time. For example:
    // "otp=1234recipient=rtimestamp=" followed by the millis. The same millis value is sent as
    // timeStamp.
    String signData = new StringBuilder("otp=").append(otp).append("recipient=").append(recipient).toString();
    String verifyCodeData = EdamHash.encode(EdamHash.digest((TextUtils.isEmpty(mSessionId) ? signData : signData + "sessionid=" + mSessionId) +
            "timestamp=" + tpTime));

    // Empty fields are left out of the form, while the signature always includes otp and
    // recipient.
    if (!TextUtils.isEmpty(mSessionId)) {
      formBuilder.add("sessionId", mSessionId);
    }
    if (!TextUtils.isEmpty(otp)) {
      formBuilder.add("otp", otp);
    }
    formBuilder.add("timeStamp", tpTime + "");
    if (!TextUtils.isEmpty(recipient)) {
      formBuilder.add("recipient", recipient);
    }

    // The hash travels in a header added by RegistrationUtil, not in the form body.
    RegistrationUtil.addSHeader(verifyCodeRequest, verifyCodeData);
    verifyCodeRequest.method("POST", formBuilder.build());

    JSONObject verifyCodeResult = null;
    try {
      verifyCodeResult = HttpHelper.executeForJson(verifyCodeRequest.build());
    } catch (Exception e) {
      e.printStackTrace();
      SignupUtil.broadcastResetError(R.string.mobile_otp_verify_fail);
    }
    if (verifyCodeResult != null) {
      // Keep the session id out of the log
      JSONObject loggedResult = new JSONObject(verifyCodeResult.toString());
      loggedResult.remove("sessionId");
      SignupUtil.LOG.logInfo(new StringBuilder("verify captcha got：").append(loggedResult.toString()).toString(), null);
    }

    // Only a non-empty session id is cached, so an empty reply value leaves the earlier one in
    // place.
    if (verifyCodeResult != null && verifyCodeResult.has("sessionId")) {
      String resetSessionId = verifyCodeResult.optString("sessionId");
      if (!TextUtils.isEmpty(resetSessionId)) {
        SignupUtil.cacheSessionId(recipient, resetSessionId);
      }
    }
    return verifyCodeResult != null ? verifyCodeResult : new JSONObject();
  }
}
