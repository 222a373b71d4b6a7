/*
 * Handles the identity lookup result for the entered name on the main thread. It picks an error
 * message from the login status or, for a password account that is logged in on this device,
 * builds expunge parameters and opens the password screen. Every branch sets alertId, and zero is
 * the marker that the password screen was started and no error is shown.
 */
package expunge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.api.ExpungeUserParam;
import app.api.IdentityInfo;
import app.api.IdentityResponse;
import app.api.IdentityStatus;

import com.evernote.client.Account;
import com.evernote.ui.expungeuser.activity.VerifyPasswordActivity;
import com.evernote.ui.expungeuser.fragment.VerifyAccountFragment;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

import io.reactivex.functions.Consumer;

class LoginStatusConsumer implements Consumer<IdentityResponse> {
    final VerifyAccountPresenter presenter;
    final String username;

    LoginStatusConsumer(VerifyAccountPresenter verifyAccountPresenter, String username) {
        this.presenter = verifyAccountPresenter;
        this.username = username;
    }

    @Override
    public void accept(IdentityResponse identityResponse) throws Exception {
        int alertId;
        // Starts true and is cleared only by a matching account in the PASSWORD branch, and only
        // that branch reads it.
        boolean notLoggedIn = true;
        switch (identityResponse.getLoginStatus()) {
            case INVALID_FORMAT:
                // The mobile-phone message needs the whole chain present and a VIRTUAL_PHONE
                // status; a null at any level falls through to the generic mobile error.
                if (identityResponse.getIdentityInfo() != null && identityResponse.getIdentityInfo().getIdentity() != null
                        && identityResponse.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.VIRTUAL_PHONE) {
                    alertId = R.string.landing_not_found_mobile_phone;
                    break;
                }
                alertId = R.string.mobile_landing_error;
                break;
            case PASSWORD:
                VerifyAccountPresenter verifyAccountPresenter = this.presenter;
                String account = this.username;
                // the entered name must belong to an account that is logged in on this device
                for (Account candidate : Global.accountManager().getAccounts()) {
                    String phone = candidate.getInfo().getUserBoundMobile();
                    // The emptiness check stops an account with no bound phone from matching
                    // through the phone field. Email and username are compared exactly.
                    boolean phoneMatches = !TextUtils.isEmpty(phone) && TextUtils.equals(phone, account);
                    if (TextUtils.equals(candidate.getInfo().getEmail(), account) || TextUtils.equals(candidate.getInfo().getUsername(), account) || phoneMatches) {
                        notLoggedIn = false;
                        break;
                    }
                }
                // A password account that no local account matches is rejected before the identity
                // is read.
                if (notLoggedIn) {
                    alertId = R.string.landing_not_login_account;
                    break;
                }
                IdentityInfo identityInfo = identityResponse.getIdentityInfo();
                // The identity's content and type feed the expunge parameters, so a missing
                // identity is reported as an invalid account.
                if (identityInfo == null || identityInfo.getIdentity() == null) {
                    alertId = R.string.invalid_account;
                    break;
                }
                ExpungeUserParam expungeUserParam = new ExpungeUserParam();
                expungeUserParam.setIdentity(identityInfo.getIdentity().getContent());
                // The identity type is passed on as its enum constant name.
                expungeUserParam.setIdentityType(identityInfo.getIdentity().getType().name());
                VerifyAccountFragment verifyAccountFragment = (VerifyAccountFragment) verifyAccountPresenter.view;
                String name = this.username;
                Context context = verifyAccountFragment.getContext();
                int passwordActivityType = VerifyPasswordActivity.defaultType;
                Intent intent = new Intent(context, VerifyPasswordActivity.class);
                // The password screen receives the entered name and the built parameters under
                // these two extra keys.
                intent.putExtra("user_name_extra", name);
                intent.putExtra("expunge_user_param_extra", expungeUserParam);
                verifyAccountFragment.startActivity(intent);
                // Zero suppresses the error display below, since this branch succeeded.
                alertId = 0;
                break;
            default:
                // Any other login status is reported as the name not being found.
                alertId = R.string.landing_not_found_username_desc;
                break;
        }
        // Only a real message id reaches the view; the PASSWORD success path skips this.
        if (alertId != 0) {
            ((VerifyAccountFragment) this.presenter.view).showErrorAndFocus(alertId, 5);
        }
    }
}
