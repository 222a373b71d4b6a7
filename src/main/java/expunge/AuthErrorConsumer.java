/*
 * Error path of the account verification chain: any failure, whatever its type, is shown on the
 * verify-account fragment as the authentication-issue message, and the throwable is not examined.
 */
package expunge;

import com.evernote.ui.expungeuser.fragment.VerifyAccountFragment;
import com.obnevio.lightnote.R;

import io.reactivex.functions.Consumer;

class AuthErrorConsumer implements Consumer<Throwable> {
    final VerifyAccountPresenter presenter;

    AuthErrorConsumer(VerifyAccountPresenter verifyAccountPresenter) {
        this.presenter = verifyAccountPresenter;
    }

    @Override
    public void accept(Throwable error) throws Exception {
        ((VerifyAccountFragment) this.presenter.view).showErrorAndFocus(R.string.expunge_user_auth_issue, 5);
    }
}
