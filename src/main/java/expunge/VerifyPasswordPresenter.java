/*
 * Checks the password step of the expunge flow. The entered name must have the accepted account
 * type, the password must pass the local check, and the name must match a local account. Only then
 * is a reauthentication intent for that account's user id queued as background service work. Each
 * failed check shows one message and stops.
 */
package expunge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.ui.expungeuser.fragment.VerifyPasswordFragment;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.lightnote.R;

import contract.PasswordVerifyPresenter;
import contract.VerifyPasswordView;

import engine.EngineFlags;

import java.util.Iterator;

import app.text.DrawingUtils;

public class VerifyPasswordPresenter implements PasswordVerifyPresenter {
    private Context context;
    private VerifyPasswordView view;

    public VerifyPasswordPresenter(Context context, VerifyPasswordView view) {
        this.context = context;
        this.view = view;
    }

    public void reauthenticate() {
        String username;
        if (NetworkUtils.isNetworkUnreachable(this.context)) {
            ((VerifyPasswordFragment) this.view).showPasswordError(R.string.network_is_unreachable, 5);
            return;
        }
        username = ((VerifyPasswordFragment) this.view).getUserNameText();
        // A null name stops here, before any type check.
        if (username == null) {
            ((VerifyPasswordFragment) this.view).showPasswordError(R.string.invalid_username, 5);
            return;
        }
        // -1 is only a placeholder; every branch that leaves validate false sets a real message
        // id.
        int errStringId = -1;
        boolean validate = false;
        int usernameType = EngineFlags.ordinalOf(NetworkUtils.getAccountType(username));
        // Each rejected type has its own message. Only the ordinalOf(1) type continues, the same
        // type VerifyAccountPresenter accepts.
        if (usernameType == EngineFlags.ordinalOf(2)) {
            errStringId = R.string.invalid_username;
        } else if (usernameType == EngineFlags.ordinalOf(3)) {
            errStringId = R.string.invalid_email;
        } else if (usernameType == EngineFlags.ordinalOf(1)) {
            validate = true;
        } else {
            errStringId = R.string.invalid_account;
        }
        if (!validate) {
            ((VerifyPasswordFragment) this.view).showPasswordError(errStringId, 5);
            return;
        }
        String password = ((VerifyPasswordFragment) this.view).getPasswordText();
        // The password is passed as both arguments; any result other than 1 rejects it.
        if (1 != NetworkUtils.checkPassword(password, password)) {
            ((VerifyPasswordFragment) this.view).showPasswordError(R.string.expunge_user_invalid_password, 5);
            return;
        }
        // find the first logged-in account that matches the entered name
        Account account = null;
        Iterator it = DrawingUtils.accountIterator();
        while (it.hasNext()) {
            Account candidate = (Account) it.next();
            String phone = candidate.getInfo().getUserBoundMobile();
            // A match on username, email or a non-empty bound phone is enough, and the loop stops
            // at the first such account.
            if (TextUtils.equals(candidate.getInfo().getUsername(), username) || TextUtils.equals(candidate.getInfo().getEmail(), username) || (!TextUtils.isEmpty(phone) && TextUtils.equals(phone, username))) {
                account = candidate;
                break;
            }
        }
        // No matching account means the name belongs to no account held on this device, reported
        // with level 6 instead of 5.
        if (account == null) {
            ((VerifyPasswordFragment) this.view).showPasswordError(R.string.expunge_user_current_account_only, 6);
            return;
        }
        // The intent carries the matched account's user id with the entered name and password;
        // every token extra is explicitly null, clear_prefs is false and port is 0.
        Intent intent = new Intent("com.obnevio.action.REAUTHENTICATE_FOR_EXPUNGE_USER");
        intent.putExtra("clear_prefs", false);
        intent.putExtra("userid", account.getUserId());
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("token_payload", (String) null);
        intent.putExtra("bob_auth_token", (String) null);
        intent.putExtra("wechat_auth_token", (String) null);
        intent.putExtra("cmic_auth_token", (String) null);
        intent.putExtra("yx_auth_token", (String) null);
        intent.putExtra("port", 0);
        EvernoteService.enqueueWork(intent);
    }
}
