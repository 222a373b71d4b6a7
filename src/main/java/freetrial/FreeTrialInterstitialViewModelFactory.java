/*
 * Builds free-trial view models, each from a tracker provider.
 */
package freetrial;

import com.evernote.client.tracker.Tracker;
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Builds a new FreeTrialInterstitialViewModel on every get().
 */
public final class FreeTrialInterstitialViewModelFactory implements Factory<FreeTrialInterstitialViewModel> {
    /**
     * Any provider of a Tracker subtype fits. It is asked at each get(), not at construction, so
     * every view model gets the tracker the provider yields at that call.
     */
    private final Provider<? extends Tracker> trackerProvider;

    public FreeTrialInterstitialViewModelFactory(Provider<? extends Tracker> trackerProvider) {
        this.trackerProvider = trackerProvider;
    }

    @Override
    public FreeTrialInterstitialViewModel get() {
        return new FreeTrialInterstitialViewModel(trackerProvider.get());
    }
}
