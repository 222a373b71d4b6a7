/*
 * Runs the password-reset flow against the server. lookupAccount sorts an identity into email
 * validation, a phone option or an error. verifyCaptcha checks an SMS code and reports whether
 * two-factor input is needed, and resetPassword submits the new password and shows a result
 * dialog. Each request runs on the io scheduler with results on the main thread, and every handler
 * ends by hiding the activity's generic progress dialog. Most handlers cast the view to
 * PhoneLoginView; the SMS countdown comes from CountdownPresenter.
 */
package login;

import app.api.IdentityInfo;
import app.api.IdentityResponse;
import app.api.IdentityStatus;
import app.api.IdentityType;
import app.api.LoginStatus;
import app.api.TypedContent;

import app.log.AppLogger;

import android.text.TextUtils;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.util.EmailValidator;
import com.evernote.util.SignupUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

/**
 * Extends the raw CountdownPresenter, so the inherited view is typed as LandingView and needs
 * casts for the richer calls.
 */
public class ResetPasswordPresenter extends CountdownPresenter {

  protected static final AppLogger LOGGER2 = new AppLogger(ResetPasswordPresenter.class.getSimpleName(), null);

  IdentityLookup identityLookup;
  public ResetPasswordPresenter(LandingView view) {
    super(view);
    // lookupAccount sends every account lookup through this instance.
    this.identityLookup = new IdentityLookup();
  }

  /**
   * Sends the identity, password, OTP, verification flag and code. A reply whose success is true
   * shows dialog 1654 with the OK title and is tracked. Any other reply puts a message chosen from
   * the first error code into dialog 1652.
   */
  public void resetPassword(String identity, String password, String otp, boolean verification, String verificationCode, boolean isPhone) {
    SignupUtil.createPasswordSignupRequest(identity, password, otp, verification, verificationCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer() {
              public void accept(Object o) throws Exception {
                JSONObject result = (JSONObject) o;
                LOGGER2.logInfo("reset password,got:" + result.toString(), null);
                boolean success = result.optBoolean("success");
                result.optBoolean("twoFactor");
                if (!success) {
                  String actualErrorMessage;

                  // A failed reply with no errors key gets the generic reset error.
                  if (!result.has("errors")) {
                    actualErrorMessage = view.getLandingActivity().getString(com.obnevio.lightnote.R.string.reset_password_error);

                  } else {
                    JSONArray errors = result.optJSONArray("errors");
                    // Only the first error is read. optString gives an empty string for a missing
                    // code, which matches no case and lands on the generic message. For example,
                    // the code validation.minlength.valueTooShort selects the too-short message.
                    String error = errors.optJSONObject(0).optString("code");

                    //for some error code, we can tell the users the username is invalid ro they have changed their phone number
                    if (error == null) {
                      actualErrorMessage = view.getLandingActivity().getString(com.obnevio.lightnote.R.string.reset_password_error);
                    } else if (error.equals("otp.intergrity.check")) {
                      actualErrorMessage = view.getLandingActivity().getString(com.obnevio.lightnote.R.string.reset_password_fail_otp);
                    } else if (error.contains("password.too.weak")) {
                      AnalyticsTracker.track("account_login", "show_yx_dialog",
                              "reset_password_too_weak", null);
                      actualErrorMessage = view.getLandingActivity().getString(com.obnevio.lightnote.R.string.reset_password_fail_too_simple);
                    } else if (error.equals("validation.minlength.valueTooShort")) {
                      actualErrorMessage = view.getLandingActivity().getString(com.obnevio.lightnote.R.string.reset_password_fail_too_short);
                    } else if (error.equals("password.reset.identical.with.last")) {
                      actualErrorMessage = view.getLandingActivity().getString(com.obnevio.lightnote.R.string.reset_password_fail_identical);
                    } else if (error.equals("password.reset.two.factor.code.error")) {
                      actualErrorMessage = view.getLandingActivity().getString(com.obnevio.lightnote.R.string.reset_password_fail_twofactor);
                    } else if (error.equals("password.reset.user.invalid")) {
                      actualErrorMessage = view.getLandingActivity().getString(com.obnevio.lightnote.R.string.email_deactivated);
                    } else {
                      actualErrorMessage = view.getLandingActivity().getString(com.obnevio.lightnote.R.string.reset_password_error);
                    }
                  }

                  ((BetterFragmentActivity) view.getLandingActivity()).msDialogMessage = actualErrorMessage;
                  view.getLandingActivity().betterShowDialog(1652);

                } else {
                  view.getLandingActivity().msDialogMessage = view.getLandingActivity().getString(com.obnevio.lightnote.R.string.reset_password_ok_title);
                  view.getLandingActivity().betterShowDialog(1654);
                  AnalyticsTracker.track("account_login", "success_reset_password_phone", "", null);
                }
                // Runs after both branches, so the progress dialog closes whatever the server
                // said.
                view.getLandingActivity().hideGenericProgressDialog();
              }
            }, new Consumer<Throwable>() {
              // A transport or parsing failure shows the same generic error dialog as an
              // unexplained server failure.
              public void accept(Throwable t) throws Exception {
                LOGGER2.logInfo("reset password failed:" + t, null);
                ((BetterFragmentActivity) view.getLandingActivity()).msDialogMessage = view.getLandingActivity().getString(com.obnevio.lightnote.R.string.reset_password_error);
                view.getLandingActivity().betterShowDialog(1652);
                view.getLandingActivity().hideGenericProgressDialog();
              }
            });
  }

  /**
   * EmailResetCallback reports the outcome to the view; lookupAccount calls this for email
   * identities.
   */
  public void requestEmailReset(String identity) {
    EmailValidator.validateEmail(identity, new EmailResetCallback(this));
  }

  /**
   * Sends the identity and SMS code. Success shows the two-factor prompt using the reply's
   * twoFactor flag. A false success shows the OTP failure and is tracked, and an error shows the
   * network message.
   */
  public void verifyCaptcha(String identity, String verifyCode, boolean isPhone) {
    SignupUtil.createPhoneSignupRequest(identity, verifyCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer() {
              public void accept(Object o) throws Exception {
                JSONObject result = (JSONObject) o;
                LOGGER2.logInfo("verify captcha while reset password,got:" + result.toString(), null);
                boolean success = result.optBoolean("success");
                boolean shouldInputTFAEmail = result.optBoolean("twoFactor");

                if (!success) {
                  ((PhoneLoginView)view).showErrorResId(com.obnevio.lightnote.R.string.mobile_otp_verify_fail);
                  AnalyticsTracker.track("account_login", "show_yx_dialog",
                          "wrong_verification_code", null);
                } else {
                  ((PhoneLoginView)view).showTwoFactorPrompt(shouldInputTFAEmail);
                }
                view.getLandingActivity().hideGenericProgressDialog();
              }
            }, new Consumer<Throwable>() {
              public void accept(Throwable t) throws Exception {
                LOGGER2.logInfo("verify captcha while reset password failed:" + t, null);
                ((PhoneLoginView)view).showErrorResId(com.obnevio.lightnote.R.string.network_is_unreachable);
                view.getLandingActivity().hideGenericProgressDialog();
              }
            });
  }

  /**
   * Routes by the primary identity's type. For example, a USERNAME whose status is PHONE_NUMBER
   * shows the phone option for the text the user typed, marked as a candidate. A USERNAME without
   * that status but with an email starts an email reset to that address. With neither, only the
   * progress dialog closes.
   */
  public void lookupAccount(final String identity) {
    // Captured for hiding progress; the other calls read the view field when the callback runs.
    final LandingView landingView = this.view;

    this.identityLookup.lookupIdentity(identity, new IdentityLookupCallback() {
      @Override
      public void onIdentityResult(IdentityResponse response) {
        // IdentityLookup reports an errored lookup as null, so it is shown as a network problem.
        if (response == null) {
          ((PhoneLoginView)view).showErrorResId(com.obnevio.lightnote.R.string.network_is_unreachable);
          landingView.getLandingActivity().hideGenericProgressDialog();
          return;
        }
        IdentityInfo identityInfo = response.getIdentityInfo();

        LoginStatus loginStatus = response.getLoginStatus();
        // Both NOT_FOUND and INVALID_FORMAT count as no account.
        boolean isAccountNotFound = loginStatus.equals(LoginStatus.NOT_FOUND) || loginStatus.equals(LoginStatus.INVALID_FORMAT);
        if (isAccountNotFound) {
          ((PhoneLoginView)view).showErrorResId(com.obnevio.lightnote.R.string.reset_password_notfound);
        } else if (identityInfo == null || identityInfo.getIdentity() == null) {
          // Without identity info, the typed text itself is validated as an email.
          requestEmailReset(identity);
        } else {
          String primaryIdentity = identityInfo.getIdentity().getContent();
          String email = null;
          // Takes the first EMAIL-typed entry among all identities, leaving null when there is
          // none.
          if (identityInfo.getIdentities() != null) {
            for (TypedContent typedContent : identityInfo.getIdentities()) {
              if (typedContent.getType() == IdentityType.EMAIL) {
                email = typedContent.getContent();
                break;
              }
            }
          }

          // A type without a case here changes nothing on the view.
          switch (identityInfo.getIdentity().getType()) {
            case EMAIL:
              requestEmailReset(primaryIdentity);
              break;
            // The primary phone number is shown as confirmed, not as a candidate, together with
            // any email found above.
            case PHONE_NUMBER:
              ((PhoneLoginView)view).showPhoneOption(primaryIdentity, false, email);
              break;
            case USERNAME:
              if (IdentityStatus.PHONE_NUMBER == identityInfo.getIdentity().getStatus()) {
                ((PhoneLoginView)view).showPhoneOption(identity, true, email);
              } else if (!TextUtils.isEmpty(email)) {
                requestEmailReset(email);
              }
              break;
          }
        }

        // Reached on every non-null path, including the not-found one.
        landingView.getLandingActivity().hideGenericProgressDialog();
      }
    });
  }

}
