/*
 * Client side of account registration over HTTP: username checks, sign-up, user creation,
 * forgotten passwords, signup completion, raw downloads and invite lookups. Most methods build a
 * request with HttpHelper, fill a FormBody, switch to POST and read the JSON reply through
 * HttpHelper.executeForJson. checkUsername and downloadUrl run the call on the shared client
 * themselves and wrap any failure in TTransportException. Two specific referral code values make
 * registerUser and createUser return canned JSON without sending anything. hasEmailConflict and
 * hasOpenIdAssociateError inspect error codes carried on an Intent.
 */
package com.evernote.util;

import okio.Okio;
import okio.BufferedSink;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.edam.EdamClientFactory;
import com.evernote.constants.AppConstants;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.landing.MessageInviteInfo;

import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import app.log.AppLogger;
import messaging.InviteDetails;
import network.NetworkConfig;
import app.gate.UserAgentInterceptor;
import app.text.StringUtil2;

import okhttp3.internal.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class RegistrationUtil {
    public static final int DEFAULT_FLAGS = 0;

    protected static final AppLogger LOG = AppLogger.forClass(RegistrationUtil.class);

    /**
     * URL-encodes the value as UTF-8 and adds it as header S. If encoding or adding fails, the
     * error is only logged and the request goes out without the header.
     */
    public static void addSHeader(Request.Builder requestBuilder, String value) {
        try {
            requestBuilder.addHeader("S", URLEncoder.encode(value, "UTF-8"));
        } catch (Exception intent) {
            LOG.logError("Couldn't add S header", intent);
        }
    }

    /**
     * Posts the username check and returns the integer taken from the response. Any failure is
     * wrapped in TTransportException, and the body is closed in finally even when execute throws
     * before it is read.
     */
    public static int checkUsername(String url, String username) throws TTransportException, IOException {
        AppLogger logger = LOG;
        StringBuilder message = new StringBuilder();
        message.append("checkUsername: ");
        message.append(username);
        ResponseBody body = null;
        logger.logDebug(message.toString(), null);
        Request.Builder builder = HttpHelper.newRequestBuilder(url + "/RegistrationCheck.action");
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("username", username);
        formBuilder.add("checkUsername", "true");
        builder.method("POST", formBuilder.build());
        try {
            okhttp3.Response response = AppComponents.httpClient().newCall(builder.build()).execute();
            body = response.body();
            // This is the HTTP status code, returned whatever the body holds. The body is kept
            // only so that finally can close it.
            return response.code();
        }
        catch (Exception e) {
            LOG.logInfo("Failure trying to checkUsername: " + e.getMessage(), e);
            throw new TTransportException(e);
        }
        finally {
            Util.closeQuietly(body);
        }
    }

    /**
     * Builds one sign-up POST whose fields depend on the path. The OpenID path sends the provider
     * payload. Otherwise the form carries name, username, password and either the phone details or
     * the email, and a request without a captcha carries the S header instead of a captcha field.
     */
    public static JSONObject registerUser(String serviceUrl, String action,
                                          String name, String email, String username, String password, String captcha, Map<String, String> map,
                                          boolean oneClick, String payload, String provider, boolean terms, boolean openId, String phoneNumber, String otp) throws TTransportException, IOException, JSONException {
        String url = StringUtil2.concat(serviceUrl, action);
        Request.Builder builder = HttpHelper.newRequestBuilder(url);
        AppLogger logger2 = LOG;
        app.text.InfoLogHelper.logInfoWithValue("RegistrationUtil:url = ", url, logger2, null);
        String referralCode = AppConstants.REFERRAL_CODE;
        // With the tstcaptcha referral code and no captcha, a captcha error shaped like a server
        // reply is returned at once and no request is made.
        if ("tstcaptcha".equals(referralCode) && captcha == null) {
            JSONObject result = new JSONObject();
            result.put("success", false);
            JSONArray errors = new JSONArray();
            JSONObject error = new JSONObject();
            error.put("message", "Type the characters you see in the picture above.");
            error.put("field-name", "captcha");
            error.put("code", "registrationAction.captia");
            errors.put(error);
            result.put("errors", errors);
            return result;
        } else {
            app.text.InfoLogHelper.logInfoWithValue("RegistrationUtil:Device Referral code = ", referralCode, logger2, null);
            String origin = null;
            if (map != null) {
                origin = map.get("utm_source");
            }
            String[] referralCodes = ReferralTrackingReceiver.REFERRAL_CODES;
            // An empty or generic android referral code is replaced through
            // ReferralTrackingReceiver, but only when the feature flag check passes. If the code
            // ends up null, it is left out of the form.
            if ((TextUtils.isEmpty(referralCode) || "android".equalsIgnoreCase(referralCode) || "android-world".equalsIgnoreCase(referralCode)) && Evernote.checkFeatureFlag()) {
                referralCode = ReferralTrackingReceiver.resolveReferralCode(referralCode);
            }
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (referralCode != null) {
                app.text.InfoLogHelper.logInfoWithValue("RegistrationUtil:setting parameter code = ", referralCode, logger2, null);
                formBuilder.add("code", referralCode);
            }
            if (origin != null) {
                app.text.InfoLogHelper.logInfoWithValue("RegistrationUtil:setting origin code = ", origin, logger2, null);
                formBuilder.add("origin", origin);
            }
            // The OpenID path needs openId to be set and both provider and payload to be non-null.
            // If any of them is missing, the form falls through to the password path.
            if (openId && provider != null && payload != null) {
                StringBuilder payloadLog = new StringBuilder();
                payloadLog.append("RegistrationUtil:setting openid payload = ");
                // the payload is a credential and is kept out of the log
                app.text.SqlTextHelper.appendFour(payloadLog, "***", " / ", provider, " / ");
                logger2.logInfo(payloadLog.append(terms).toString(), null);
                formBuilder.add("openIdPayload", payload);
                formBuilder.add("openIdServiceProvider", provider);
                formBuilder.add("terms", Boolean.toString(terms));
                formBuilder.add("openidRegister", "");
            } else {
                if (name != null) {
                    formBuilder.add("name", name);
                }
                if (username != null) {
                    formBuilder.add("username", username);
                }
                formBuilder.add("password", password);
                // A non-empty phone number replaces email with phoneNumber, otp and the session ID
                // cached for that number.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    formBuilder.add("phoneNumber", phoneNumber);
                    formBuilder.add("otp", otp);
                    String sessionId = SignupUtil.getCachedSessionId(phoneNumber);
                    formBuilder.add("sessionId", sessionId);
                } else {
                    formBuilder.add("email", email);
                }
                // Without a captcha, the S header carries the hex hash of the lower-cased
                // identifier with a fixed suffix appended. The identifier is the username when
                // present, else the phone number, else the email.
                if (captcha == null) {
                    String shaValue = EDAMUtil.toHexString(EDAMUtil.hashString(
                            username != null ? username.toLowerCase() + "REGISTRATION_SALT_PLACEHOLDER" :
                                !TextUtils.isEmpty(phoneNumber) ? phoneNumber.toLowerCase() + "REGISTRATION_SALT_PLACEHOLDER" :
                            email.toLowerCase() + "REGISTRATION_SALT_PLACEHOLDER"));
                    addSHeader(builder, shaValue);
                } else {
                    formBuilder.add("captcha", captcha);
                }
                formBuilder.add("terms", "true");
                // Exactly one action flag is added, in this order of priority: createOneClick,
                // then createPhoneNumber, then createNoUsername for an empty username, with create
                // as the default. For example, no oneClick, no phone number and an empty username
                // gives createNoUsername.
                if (oneClick) {
                    formBuilder.add("createOneClick", "");
                } else {
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        formBuilder.add("createPhoneNumber", "");
                    } else {
                        if (TextUtils.isEmpty(username)) {
                            formBuilder.add("createNoUsername", "");
                        } else {
                            formBuilder.add("create", "");
                        }
                    }
                }
            }
            builder.method("POST", formBuilder.build());
            return HttpHelper.executeForJson(builder.build());
        }
    }

  /**
   * Reads baseUrl + path fully into memory. A failed response, a null body or an I/O error all
   * surface as TTransportException, and the body is always closed.
   */
  public static byte[] downloadUrl(String baseUrl, String path) throws IOException, ParameterException, NoteSpec, TException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Request.Builder builder = HttpHelper.newRequestBuilder(baseUrl + path);
        ResponseBody body = null;
        try {
            okhttp3.Response response = AppComponents.httpClient().newCall(builder.build()).execute();
            body = response.body();
            if (!response.isSuccessful()) {
                throw new TTransportException("HTTP Response code: " + response.code());
            } else if (body != null) {
                // The body is streamed into the in-memory buffer through an Okio sink, and flush
                // pushes the sink's buffered bytes through before the buffer is read below.
                BufferedSink sink = Okio.buffer(Okio.sink(outputStream));
                sink.writeAll(body.source());
                sink.flush();
            } else {
                // This plain Exception is caught just below and rewrapped, so callers only ever
                // see TTransportException.
                throw new Exception("Response body was null");
            }
        } catch (Exception e) {
            LOG.logInfo("Failure trying to request url: " + path + " : " + e.getMessage(), e);
            throw new TTransportException(e);
        } finally {
            Util.closeQuietly(body);
        }

        // Reached only on success, since every failure path throws.
        return outputStream.toByteArray();
    }
    public static MessageInviteInfo getInviteInfo(String serviceUrl, String inviteId) throws ParameterException, TException, NoteSpec, IdentifierException {
        if (serviceUrl != null && !serviceUrl.startsWith("http")) {
            serviceUrl = StringUtil2.concat("https://", serviceUrl);
        }
        int mode = NetworkConfig.MODE;
        // The invite details come from the utility service at the service URL plus /utility; a
        // null reply becomes a null return.
        InviteDetails inviteInfo = EdamClientFactory.utilityClient(serviceUrl + "/utility", UserAgentInterceptor.buildUserAgent()).fetchInviteDetails(inviteId);
        if (inviteInfo != null) {
            return new MessageInviteInfo(inviteInfo.getSenderFullName(), inviteInfo.getSenderPhoto(), inviteInfo.getInvitedContactId(), inviteInfo.getInvitedContactType().getValue(), inviteInfo.getThreadId());
        }
        return null;
    }

    /**
     * With the tstwebreg referral code, a fixed JSON object is returned locally. Otherwise the
     * utm_source entry replaces a missing or generic android code. The request becomes a POST only
     * when a code remains; with no code it goes out with OkHttp's default method, GET.
     */
    public static JSONObject createUser(String url, Map<String, String> map) throws TTransportException, IOException, JSONException {
        Request.Builder builder = HttpHelper.newRequestBuilder(url + "/CreateUserJSON.action");
        String referralCode = AppConstants.REFERRAL_CODE;
        if ("tstwebreg".equals(referralCode)) {
            JSONObject obj = new JSONObject();
            obj.put("version", "11");
            obj.put("captcha", "");
            obj.put("submit", "");
            return obj;
        } else {
            if (map != null && (referralCode == null || "android".equalsIgnoreCase(referralCode))) {
                String referringSource = map.get("utm_source");
                if (referringSource != null) {
                    referralCode = referringSource;
                }
                app.text.InfoLogHelper.logInfoWithValue("RegistrationUtil referral code: ", referralCode, LOG, null);
            }
            if (referralCode != null) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("code", referralCode);
                builder.method("POST", formBuilder.build());
            }
            return HttpHelper.executeForJson(builder.build());
        }
    }

    /**
     * True when the errorCodes string-array extra holds either the email conflict code or the
     * deactivated email code. An intent without the extra gives false.
     */
    public static boolean hasEmailConflict(Intent intent) {
        if (!intent.hasExtra("errorCodes")) {
            return false;
        }
        String[] errorCodes = intent.getStringArrayExtra("errorCodes");
        for (String errorCode : errorCodes) {
            if ("registrationAction.email.conflict".equals(errorCode) || "registration.email.deactivated".equals(errorCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as hasEmailConflict, but it looks only for the openid.associate code.
     */
    public static boolean hasOpenIdAssociateError(Intent intent) {
        if (!intent.hasExtra("errorCodes")) {
            return false;
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("errorCodes");
        for (String objectRefId : stringArrayExtra) {
            if ("openid.associate".equals(objectRefId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The username takes precedence over the email. If both are empty, the POST goes out with an
     * empty form.
     */
    public static JSONObject forgotPassword(String url, String username, String email) throws TTransportException, IOException, JSONException {
        Request.Builder builder = HttpHelper.newRequestBuilder(url + "/ForgotPasswordJSON.action?sendEmail");
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (!TextUtils.isEmpty(username)) {
            formBuilder.add("username", username);
        } else if (!TextUtils.isEmpty(email)) {
            formBuilder.add("email", email);
        }
        builder.method("POST", formBuilder.build());
        return HttpHelper.executeForJson(builder.build());
    }

    public static JSONObject completeSignup(String url, String fullName, String email, String password) throws TTransportException, IOException, JSONException {
        // Parameters are appended with &, so url must already contain a query string.
        Request.Builder builder = HttpHelper.newRequestBuilder(url + "&json=true&setPassword=true");
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (!TextUtils.isEmpty(fullName)) {
            formBuilder.add("fullname", fullName);
        }
        if (!TextUtils.isEmpty(email)) {
            formBuilder.add("email", email);
        }
        // The same password fills both the password and the confirmPassword fields.
        if (!TextUtils.isEmpty(password)) {
            formBuilder.add("password", password);
            formBuilder.add("confirmPassword", password);
        }
        builder.method("POST", formBuilder.build());
        return HttpHelper.executeForJson(builder.build());
    }
}
