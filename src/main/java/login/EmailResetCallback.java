/*
 * Turns EmailValidator outcomes into PhoneLoginView calls for a ResetPasswordPresenter: a found
 * account, an unknown-error message for a missing account, an unreachable-network message when
 * offline, and an identity hint when the input is empty. Each method casts the presenter's view,
 * so that view must implement PhoneLoginView.
 */
package login;

import com.evernote.util.EmailValidator;

class EmailResetCallback implements EmailValidator.ValidationCallback {
    final ResetPasswordPresenter presenter;

    EmailResetCallback(ResetPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onValidated(String identity, String displayName) {
        ((PhoneLoginView)presenter.view).showAccountFound(identity, displayName);
    }

    @Override
    public void onMissingAccount() {
        ((PhoneLoginView)presenter.view).showErrorResId(com.obnevio.lightnote.R.string.unknown_error);
    }

    @Override
    public void onOffline() {
        ((PhoneLoginView) presenter.view).showErrorResId(com.obnevio.lightnote.R.string.network_is_unreachable);
    }

    @Override
    public void onEmpty() {
        ((PhoneLoginView)presenter.view).showIdentityHint(presenter.view.getLandingActivity().getString(com.obnevio.lightnote.R.string.invalid_username_or_email) + " " + presenter.view.getLandingActivity().getString(com.obnevio.lightnote.R.string.please_try_again));
    }
}
