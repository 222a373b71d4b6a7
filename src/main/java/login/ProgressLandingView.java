/*
 * Adds a text error message and a generic progress dialog to LandingView.
 */
package login;

public interface ProgressLandingView extends LandingView {
    void showErrorMessage(String message);
    void showGenericProgressDialog();
}
