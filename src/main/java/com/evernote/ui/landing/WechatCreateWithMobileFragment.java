/*
 * Phone-number signup screen for a WeChat login, built on MobileCreateFragment. initViews routes
 * the buttons to onClick. onClick requests an SMS code, opens the help dialog, or checks the QR
 * status before submitting registration. buildDialog adds dialogs for several ids, each leading to
 * the login page, a new captcha or a registration attempt.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.BootstrapInfo;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.SignupUtil;
import com.obnevio.lightnote.R;
import com.obnevio.wxapi.JsonResultCallback;
import com.obnevio.wxapi.WechatLoginHelper;

import org.json.JSONObject;

public class WechatCreateWithMobileFragment extends MobileCreateFragment {
    private WechatLoginHelper wechatHelper;

    @Override
    public Dialog buildDialog(final int id) {
        // Ids 984 and 985 share one dialog. Any id not handled here falls through to the parent's
        // builder.
        switch (id) {
            case 984:
            case 985:
                AnalyticsTracker.trackEvent("account_signup", "show_wechat_signup_dialog", "existing_account", null);
                // Confirm opens the login page with clearTop and popBackToLogin set, following
                // LandingNavigator's parameter names. Cancel just closes the dialog.
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.binding_account_already_exist)
                        .setMessage(R.string.binding_login_to_bind_wechat)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((LandingActivityV7) activity).showLoginPage(false,false,true,true,false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();

            case 986:
                // Confirm requests a captcha for whatever the mobile field holds at the moment the
                // button is pressed.
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.binding_account_two_factor_title)
                        .setMessage(R.string.binding_account_two_factor_desc)
                        .setPositiveButton(R.string.mobile_used_twofactor_confirm_reg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestCaptcha(mobileView.getText().toString());

                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
            // Shown when the QR status check returns code 404. Confirm still submits registration
            // with the current field text and records a signup event.
            case 988:
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.wechat_auth_expire_title)
                        .setMessage(R.string.wechat_auth_expire_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String phone = mobileView.getText().toString();
                                submitRegistration(phone);
                                AnalyticsTracker.trackEvent("account_signup", "wechat_signup", "signup_with_phone", null);

                            }
                        })
                        .setCancelable(true)
                        .create();

        }
        return super.buildDialog(id);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Runs before the changes below, so those changes override whatever the parent set on the
        // same views.
        super.initViews(rootView, savedInstanceState);

        wechatHelper = new WechatLoginHelper(this);

        mobileView.requestFocus();
        mobileView.setFocusableInTouchMode(true);
        // Removes any click listener the parent set, leaving the field as a plain focused input.
        mobileView.setOnClickListener(null);

        // Unlike the 984/985 dialog, this opens the login page with popBackToLogin set but without
        // clearTop.
        rootView.findViewById(R.id.mobile_bind_existing_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivityV7) activity).showLoginPage(false,false,false,true,false);
                AnalyticsTracker.trackEvent("account_signup", "wechat_signup", "connect_existing_account", null);
            }
        });

        // Both buttons route to this class's onClick override.
        rootView.findViewById(R.id.mobile_sign_up_button).setOnClickListener(this);
        rootView.findViewById(R.id.landing_generate_captcha).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // The number is read once per click. The registration callback uses this captured value,
        // so edits made while the status check is pending are ignored.
        final String mobile = mobileView.getText().toString();

        if (id == R.id.landing_generate_captcha) {
            wechatHelper.loginWithPhone(mobile, v.getContext());

            AnalyticsTracker.trackEvent("account_signup", "wechat_signup", "get_sms_code", null);
        } else if (id == R.id.mobile_not_get_otp) {
            // With this fragment as host, a MobileCreateFragment, the help dialog's email option
            // backs out only one step.
            NotGetOTPFragment fragment = NotGetOTPFragment.newInstance(mobile);
            fragment.setHostFragment(this);
            fragment.setFromWechat(true);
            activity.showDialogFragment(fragment);
            AnalyticsTracker.trackEvent("account_signup", "wechat_signup", "get_verification_code_help", null);
        } else if (id == R.id.mobile_sign_up_button) {
            // Only numbers that SignupUtil.isChinesePhoneNumber accepts start the status check.
            // Any other text shows a not-found error and stays on this page.
            if (SignupUtil.isChinesePhoneNumber(mobile)) {
                wechatHelper.checkQrcodeStatus(new JsonResultCallback() {
                    @Override
                    public void onResult(JSONObject result) {
                        // Code 404 shows dialog 988. Any other code, including a result with no
                        // code (optInt gives 0), submits registration.
                        if (result.optInt("code") == 404) {
                            activity.betterShowDialog(988);
                            AnalyticsTracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                        } else {
                            submitRegistration(mobile);
                            AnalyticsTracker.trackEvent("account_signup", "wechat_signup", "signup_with_phone", null);
                        }
                    }
                });

            } else {
                ((LandingActivityV7) activity).showLoginError(activity.getString(R.string.landing_not_found_mobile_phone));
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates this screen's own layout and calls initViews directly instead of using the
        // parent's view.
        View ret = inflater.inflate(R.layout.landing_wechat_create_with_mobile_fragment, container, false);
        initViews(ret, savedInstanceState);
        return ret;
    }

    /**
     * Left empty, so bootstrap updates do nothing on this screen instead of running the parent's
     * handling.
     */
    @Override
    public void onBootstrapInfoReceived(BootstrapInfo state) {
    }

    public void signUpWithCurrentPhone() {
        String phone = mobileView.getText().toString();
        requestCaptcha(phone);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Requires a LandingActivityV7 host. When it becomes visible, the fragment registers
        // itself as current and hides the visual section.
        if (isVisibleToUser && activity != null) {
            ((LandingActivityV7) activity).setCurrentFragment(this);
            ((LandingActivityV7) activity).hideVisualSectionAndRefocus();
        }
    }

    @Override
    public int getDialogId() {
        return 975;
    }
}
