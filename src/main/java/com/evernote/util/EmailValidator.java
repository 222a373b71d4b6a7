/*
 * Classifies a login string as a user name or an email address, then checks it against the network
 * and the bootstrap profile. Exactly one callback fires per call. validateEmail returns true only
 * together with onValidated.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;

public class EmailValidator
{
  public static boolean validateEmail(String emailOrUserName, ValidationCallback callback)
  {
    String finalUserName = "";
    String finalEmail = "";
    boolean isEmailMalformed = false;

    // Input without '@' is taken as a user name and skips every format check. A null input is not
    // handled.
    int atSignPosition = emailOrUserName.indexOf("@");
    if (atSignPosition < 0)
    {
      finalUserName = emailOrUserName;
    }
    else
    {
      // User has typed email address
      if (TextUtils.isEmpty(emailOrUserName) || emailOrUserName.length() < 6 || emailOrUserName.length() > 255)
      {
        // The length limits are inclusive, 6 to 255. For example, "a@b" (3 characters) is rejected
        // before the regex runs.
        isEmailMalformed = true;
      }
      else
      {
        isEmailMalformed = !emailOrUserName.matches("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]*[A-Za-z0-9](\\.[A-Za-z0-9-]*[A-Za-z0-9])*\\.([A-Za-z]{2,})$");
      }

      finalEmail = emailOrUserName;
    }

    final boolean invalidEmail = finalEmail.length() != 0 && isEmailMalformed;
    final boolean emptyEmail = finalUserName.length() == 0 && finalEmail.length() == 0;

    // A malformed address is reported through onEmpty, the same as empty input. Format problems
    // are checked before the network and the bootstrap profile.
    if (emptyEmail || invalidEmail)
    {
      callback.onEmpty();
      return false;
    }
    else if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext()))
    {
      callback.onOffline();
      return false;
    } else if(BootstrapManager.getInstance().getSelectedBootstrapProfile() == null){
      callback.onMissingAccount();
      return false;
    }

    // Exactly one of the two values is non-empty: the user name when the input had no '@',
    // otherwise the email.
    callback.onValidated(finalUserName, finalEmail);

    return true;
  }

  public interface ValidationCallback
  {
    void onValidated(String finalUserName, String finalEmail);

    void onEmpty();

    void onOffline();

    void onMissingAccount();
  }
}
