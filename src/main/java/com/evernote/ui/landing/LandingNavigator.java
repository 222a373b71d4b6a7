/*
 * Navigation contract for moving between the login, mobile, registration and WeChat-with-mobile
 * landing pages.
 */
package com.evernote.ui.landing;

public interface LandingNavigator {
    void showLoginPage(boolean fromDelete, boolean step1, boolean clearTop, boolean popBackToLogin, boolean fromALogin);
    void showMobilePage();
    void showRegistrationPage(boolean fromUrl);
    void showWechatCreateWithMobilePage();
}
