/*
 * Runs the login page of the Wechat binding flow, reusing LoginFragmentV7 with its own layout and
 * extra analytics events. signIn first asks WechatLoginHelper for the QR code status. A 404 code
 * shows the Wechat login dialog as an expired session. Any other code continues to the parent
 * sign-in through loginToConnect. The class also links the create-account view to the mobile
 * signup page, defines dialogs 990 and 988, suppresses login messages and keeps the fragment
 * instance across configuration changes.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.login.LoginDialogs;
import com.obnevio.lightnote.R;
import com.obnevio.wxapi.JsonResultCallback;
import com.obnevio.wxapi.WechatLoginHelper;

import org.json.JSONObject;

public class LoginFragmentFromWechat extends LoginFragmentV7 {

  @Override public int getLayoutId() {
    return R.layout.landing_login_fragment_wechat_binding;
  }

  @Override public void bindViews(ViewGroup placeholder) {
    super.bindViews(placeholder);
    // Runs after super.bindViews so rootView and the input fields it uses are already bound.
    setupCreateAccountView();
  }

  @Override public void requestPasswordReset() {
    AnalyticsTracker.trackEvent("account_login", "wechat_login", "forgot_password", null);
    super.requestPasswordReset();
  }

  @Override public void signIn() {
    AnalyticsTracker.trackEvent("account_login", "wechat_login", "create_account_directly", null);
    new WechatLoginHelper(null).checkQrcodeStatus(new JsonResultCallback() {
      @Override public void onResult(JSONObject json) {
        // optInt yields 0 when "code" is missing, which takes the else branch and proceeds to sign
        // in.
        int code = json.optInt("code");
        if (404 == code) {
          LoginDialogs.showWechatLoginDialog(LoginFragmentFromWechat.this.activity);
          AnalyticsTracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
        } else {
          loginToConnect();
        }
      }
    });
  }

  /**
   * Calls the parent signIn directly, skipping the QR status check above. Dialog 988 also uses
   * this to retry.
   */
  protected void loginToConnect() {
    AnalyticsTracker.trackEvent("account_login", "wechat_login", "login_to_connect", null);
    int code = WechatLoginHelper.defaultValue;
    super.signIn();
  }

  public void setupCreateAccountView() {
    View.OnClickListener createAccountListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((LandingActivityV7) activity).showWechatCreateWithMobilePage();
        AnalyticsTracker.trackEvent("account_login", "wechat_login", "switch_to_signup_page", null);
      }
    };


    View createAccountView = rootView.findViewById(R.id.create_account_view);
    createAccountView.setOnClickListener(createAccountListener);

    // Focuses the username field, clears any leftover password and hides the login message view
    // when it exists.
    usernameView.requestFocus();
    if (enLoginMessageView != null) {
      enLoginMessageView.setVisibility(View.GONE);
    }
    if (passwordView != null) {
      passwordView.setText("");
    }
  }

  @Override public Dialog buildDialog(final int dialogId) {
    // Dialog 990 only removes itself on OK; ids other than 990 and 988 fall through to the
    // parent's dialogs.
    switch (dialogId) {
      case 990:
        return new ENAlertDialogBuilder(activity)
          .setTitle(R.string.wechat_username_invalid_title)
          .setMessage(R.string.wechat_username_invalid_desc)
          .setPositiveButton(
            getString(R.string.ok),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                activity.betterRemoveDialog(dialogId);
              }
            }
          )
          .setCancelable(true).create();
      case 988:
        return new ENAlertDialogBuilder(activity)
          .setTitle(R.string.wechat_auth_expire_title)
          .setMessage(R.string.wechat_auth_expire_desc)
          .setPositiveButton(
            getString(R.string.ok),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                loginToConnect();
              }
            }
          )
          .setCancelable(true).create();
    }
    return super.buildDialog(dialogId);
  }

  @Override public void updateLoginMessages() {
    // On wechat binding login page, login messages should be hidden all the time
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Only a fragment becoming visible registers itself as the activity's current fragment and
    // hides the visual section.
    if (!isVisibleToUser) {
      return;
    }

    if (activity != null) {
      ((LandingActivityV7) activity).setCurrentFragment(this);
      ((LandingActivityV7) activity).hideVisualSectionAndRefocus();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this fragment instance, and so its fields, across configuration changes such as
    // rotation.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    // Runs after super.onCreateView has bound usernameView, clearing any click listener the parent
    // put on it.
    usernameView.setOnClickListener(null);
    return v;
  }

}
