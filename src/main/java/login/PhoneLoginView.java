/*
 * Adds to LandingView the calls the reset-password flow uses to show a found account, a two-factor
 * prompt, a hint, a phone option and an error.
 */
package login;

public interface PhoneLoginView extends LandingView {
    void showAccountFound(String identity, String displayName);
    void showTwoFactorPrompt(boolean twoFactorRequired);
    void showIdentityHint(String hint);
    void showPhoneOption(String phoneNumber, boolean candidate, String email);
    void showErrorResId(int errorRes);
}
