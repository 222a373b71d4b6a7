package contract;

import android.content.Intent;

/** The phone-code step of deleting an account: the result it hands back when it finishes. */
public interface VerifyPhoneView {
    int getResultCode();

    Intent getResultData();
}
