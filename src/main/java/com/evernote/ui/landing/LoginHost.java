/*
 * Contract an activity fulfils so that login and registration fragments can drive it. Through it
 * they switch fragments by tag, toggle a progress dialog, run login, logout and password reset,
 * check the network and reach a GoogleApiClient.
 */
package com.evernote.ui.landing;

import com.evernote.client.EvernoteSession;
import com.google.android.gms.common.api.GoogleApiClient;

public interface LoginHost {
    void exitActivityOnSuccessfulLogin();

    String getLoginTag();

    String getRegistrationTag();

    void hideGenericProgressDialog();

    boolean launchResetPasswordWebActivity(String email, String hostname, int contextFlag);

    void loginAction(EvernoteSession.LoginParams loginParams);

    void logoutAction();

    void resetPasswordAction(String str, String str2);

    void setCurrentFragment(BaseAuthFragment baseAuthFragment);

    boolean showErrorIfNoNetwork(int dialogId);

    boolean showFragment(String tag);

    void showGenericProgressDialog();

    GoogleApiClient getGoogleApiClient();
}
