package login;

import com.evernote.ui.landing.LandingActivity;

/**
 * Contract the countdown presenters call. Presenters check getLandingActivity() for null before they use
 * it.
 */
public interface LandingView {
    boolean isViewAttached();

    LandingActivity getLandingActivity();
    void dismissProgress();

    void updateCountdown(int seconds);

    void onCountdownFinished();
}
