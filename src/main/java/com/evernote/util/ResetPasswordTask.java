/*
 * Implements a Callable that signs and posts a password-reset form to the bootstrap service host
 * with OkHttp, then returns the JSON reply. The same otp, password, recipient, revoke flag,
 * optional session id and optional two-factor code go into both the hash-based signature and the
 * form body. It never returns null: a failed request yields an empty JSONObject after an error
 * broadcast.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.android.edam.HashUtil;
import com.evernote.ui.helper.BootstrapManager;
import com.obnevio.lightnote.R;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

class ResetPasswordTask implements Callable<JSONObject> {
  final String recipient;
  final String otp;
  final String password;
  final boolean revokeAllSessions;
  final String twoFactorCode;

  ResetPasswordTask(String recipient, String otp, String password, boolean revokeAllSessions, String twoFactorCode) {
    this.recipient = recipient;
    this.otp = otp;
    this.password = password;
    this.revokeAllSessions = revokeAllSessions;
    this.twoFactorCode = twoFactorCode;
  }

  @Override
  public JSONObject call() throws Exception {
    // The host comes from BootstrapManager on each call, so it follows the currently selected
    // service.
    String url = new StringBuilder("https://").append(BootstrapManager.getInstance().getServiceHost()).append("/ResetPasswordJSON.action").toString();
    Request.Builder requestBuilder = HttpHelper.newRequestBuilder(url);
    FormBody.Builder formBuilder = new FormBody.Builder();
    // The session id is cached per recipient by SignupUtil. An empty value leaves it out of both
    // the signature and the form.
    String sessionId = SignupUtil.getCachedSessionId(this.recipient);
    // Lowercase key=value pairs are joined with no separators, in a fixed order. Optional parts
    // are appended only when non-empty: session id first, then two-factor code.
    String signatureSource = new StringBuilder("otp=").append(this.otp).append("password=").append(this.password).append("recipient=").append(this.recipient).append("revokeallsessions=").append(String.valueOf(this.revokeAllSessions)).toString();
    if (!TextUtils.isEmpty(sessionId)) {
      signatureSource = signatureSource + "sessionid=" + sessionId;
    }

    if (!TextUtils.isEmpty(this.twoFactorCode)) {
      signatureSource = new StringBuilder(signatureSource).append("twofactorcode=").append(this.twoFactorCode).toString();
    }

    String signature = HashUtil.encode(HashUtil.digest(signatureSource));
    // An empty recipient is left out of the form, yet "recipient=" stays in the signature source.
    if (!TextUtils.isEmpty(this.recipient)) {
      formBuilder.add("recipient", this.recipient);
    }

    formBuilder.add("password", this.password);
    formBuilder.add("otp", this.otp);
    formBuilder.add("revokeAllSessions", String.valueOf(this.revokeAllSessions));
    if (!TextHighlightUtil.isEmpty(sessionId)) {
      formBuilder.add("sessionId", sessionId);
    }

    if (!TextUtils.isEmpty(this.twoFactorCode)) {
      formBuilder.add("twoFactorCode", this.twoFactorCode);
    }

    // The signature travels in a request header, added through RegistrationUtil, rather than in
    // the form.
    RegistrationUtil.addSHeader(requestBuilder, signature);
    requestBuilder.method("POST", formBuilder.build());

    JSONObject response;
    try {
      response = HttpHelper.executeForJson(requestBuilder.build());
    } catch (Exception e) {
      e.printStackTrace();
      // The error is broadcast from here, and the caller only sees an empty JSONObject.
      SignupUtil.broadcastResetError(R.string.reset_password_fail);
      response = null;
    }

    if (response != null && Global.features().isDebugLoggingEnabled()) {
      SignupUtil.LOG.logDebug(new StringBuilder("verify captcha got\uff1a").append(response.toString()).toString(), null);
    }

    return response == null ? new JSONObject() : response;
  }
}
