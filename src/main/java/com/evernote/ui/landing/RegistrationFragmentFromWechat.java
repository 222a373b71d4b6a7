/*
 * Registration screen reached from a WeChat sign-in, reusing RegistrationFragment's form and
 * submission while adding WeChat-specific steps. Submitting first asks WechatLoginHelper for the
 * QR code status: code 404 shows dialog 1064 about expired authorization, whose OK button still
 * proceeds, and any other code goes straight to signUpWithEmail, which runs the parent submit.
 * When onInvalidEmail is invoked, the address is looked up and dialog 1053 can send the user to
 * the login page to bind an existing account. Dialog ids map to the dialogs built in buildDialog.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.IdentityResponse;
import app.api.LoginStatus;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.lightnote.R;
import com.obnevio.wxapi.JsonResultCallback;
import com.obnevio.wxapi.WechatLoginHelper;
import login.IdentityLookup;
import login.IdentityLookupCallback;

import org.json.JSONObject;

/**
 * Registration fragment started from wechat.
 *
 */
public class RegistrationFragmentFromWechat extends RegistrationFragment {

    @Override
    public void bindViews(ViewGroup parent) {
        // The parent binding runs first because emailField is used right after it.
        super.bindViews(parent);
        emailField.setHint(R.string.wechat_input_email_hint);
        // Opens the login page with the same flags as the confirm button of dialog 1053, except
        // the third argument, which is false here.
        parent.findViewById(R.id.landing_bind_exist_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivityV7) activity).showLoginPage(false, false, false, true, false);
            }
        });
    }

    @Override
    protected void onInvalidEmail(final String email, final AlipayCheckListener listener) {
        // Looks up the email's identity. Status PASSWORD shows dialog 1053, built in buildDialog,
        // which offers to log in and bind the existing account. Any other status, or a failed
        // lookup, shows the generic emailValidation dialog.
        new IdentityLookup().lookupIdentity(email, new IdentityLookupCallback() {
            @Override
            public void onIdentityResult(IdentityResponse identityResponse) {
                if (identityResponse != null && identityResponse.getLoginStatus().equals(LoginStatus.PASSWORD)) {
                    showDialogFor(listener.fragment, 1053);
                } else {
                    listener.fragment.showRegistrationError(null, "emailValidation");
                }
            }
        });
    }

    @Override
    public String getEmail() {
        // Returns the raw text without trimming, so surrounding spaces reach the caller.
        return emailField.getText().toString();
    }

    @Override
    protected void showLoginPage() {
        ((LandingActivity) activity).showLoginPage(false, true, false, true, false);
    }

    @Override
    public void onUiRefresh() {
        // The message view may be absent from this layout, hence the null check.
        if (yxRegisterMsg != null) {
            yxRegisterMsg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void submit() {
        WechatLoginHelper loginHelper = new WechatLoginHelper(null);
        loginHelper.checkQrcodeStatus(new JsonResultCallback() {
            @Override
            public void onResult(JSONObject response) {
                // optInt yields 0 when "code" is missing or not numeric, so such a response counts
                // as non-404 and signup proceeds.
                int code = response.optInt("code");
                if (code == 404) {
                    // Id 1064 matches the expired-authorization case in buildDialog.
                    activity.betterShowDialog(1064);
                    AnalyticsTracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                } else {
                    signUpWithEmail();
                }
            }
        });
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 1053:
                // The event is recorded each time the dialog is built, not when a button is
                // pressed.
                AnalyticsTracker.trackEvent("account_signup", "show_wechat_signup_dialog", "existing_account", null);
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.binding_account_already_exist)
                        .setMessage(R.string.binding_login_to_bind_wechat)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((LandingActivityV7) activity).showLoginPage(false, false, true, true, false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();

            case 1064:
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.wechat_auth_expire_title)
                        .setMessage(R.string.wechat_auth_expire_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Even after the authorization has expired, OK continues with
                                // email registration instead of aborting.
                                signUpWithEmail();
                            }
                        })
                        .setCancelable(true)
                        .create();
        }
        // Any id other than 1053 or 1064 yields null.
        return null;
    }

    protected void signUpWithEmail() {
        AnalyticsTracker.trackEvent("account_signup", "wechat_signup", "signup_with_email", null);
        final int wechat = WechatLoginHelper.defaultValue;
        // Calls the parent submit directly; calling this class's submit would repeat the QR status
        // check and could loop through dialog 1064 again.
        super.submit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.landing_registration_fragment_from_wechat;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Removes any click listener on the email field so a tap only edits the text.
        emailField.setOnClickListener(null);
        // Clears the password field each time the view is created.
        passwordField.setText("");
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Acts only when the page becomes visible while attached; hiding the page leaves the
        // current fragment unchanged.
        if (isVisibleToUser && activity != null) {
            ((LandingActivityV7) activity).setCurrentFragment(this);
            ((LandingActivityV7) activity).hideVisualSectionAndRefocus();
        }
    }
}
