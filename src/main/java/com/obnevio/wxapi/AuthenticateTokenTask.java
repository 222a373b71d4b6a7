/*
 * Turns a 200 poll reply into an authenticated user-store result. call() reads content.authToken
 * from the JSON it was given, picks a service host and builds a user-store client over the app's
 * root directory. It then asks that client for an AuthenticationResult for the token.
 * WechatLoginHelper.pollQrcodeStatus runs it on the io scheduler.
 */
package com.obnevio.wxapi;

import android.text.TextUtils;

import app.api.AuthenticationResult;
import app.api.UserStoreClient;

import com.evernote.android.edam.EdamUtil;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.Global;

import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;

import java.io.File;
import java.util.concurrent.Callable;

import login.CountdownPresenter;

import org.json.JSONObject;

import app.text.CommonUtils;

class AuthenticateTokenTask implements Callable {
    final JSONObject response;

    AuthenticateTokenTask(WechatLoginHelper helper, JSONObject response) {
        this.response = response;
    }

    @Override
    public Object call() throws Exception {
        String authToken = response.optJSONObject("content").optString("authToken");
        // An empty account host falls back to the bootstrap host.
        String serviceHost = Global.accountManager().getAccount().getAccountInfo().getServiceHost();
        if (TextUtils.isEmpty(serviceHost)) {
            serviceHost = BootstrapManager.getInstance().getServiceHost();
        }
        // dir stays null when the root directory cannot be read; the failure is only logged, and
        // null is passed on to createUserStoreClient.
        File dir = null;
        try {
            dir = new File(Global.file().getRootDir());
        } catch (Exception e) {
            CountdownPresenter.LOGGER.logError(CommonUtils
                    .newStringBuilder("BaseSession::error")
                    .append(e.toString()).toString(), null);
        }
        UserStoreClient userStore = null;
        AuthenticationResult authenticationResult = null;
        try {
            // A transport failure while creating the client ends the task with null before any
            // authentication is tried.
            userStore = EdamUtil.createUserStoreClient(serviceHost, dir);
        } catch (TTransportException e) {
            e.printStackTrace();
            return null;
        }
        // Each of the four caught failures is only printed and leaves the result null, so call()
        // returns null instead of throwing.
        try {
            authenticationResult = userStore.buildAuthenticationResultByAuthToken(authToken);
        } catch (ParameterException e) {
            e.printStackTrace();
        } catch (NoteSpec e) {
            e.printStackTrace();
        } catch (IdentifierException e) {
            e.printStackTrace();
        } catch (TException e) {
            e.printStackTrace();
        }
        return authenticationResult;
    }
}
