/*
 * A Dagger factory that makes a fresh NoTierInterstitialViewModel on each get().
 */
package tiers;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.tiers.interstitial.NoTierInterstitialViewModel;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Builds a new NoTierInterstitialViewModel on every get(), with the interstitial's offer code.
 */
public final class NoTierInterstitialViewModelFactory implements Factory<NoTierInterstitialViewModel> {
    private final Provider<? extends Tracker> trackerProvider;
    private final Provider<Object> offerCodeProvider;

    public NoTierInterstitialViewModelFactory(Provider<? extends Tracker> trackerProvider, Provider<Object> offerCodeProvider) {
        this.trackerProvider = trackerProvider;
        this.offerCodeProvider = offerCodeProvider;
    }

    @Override
    public NoTierInterstitialViewModel get() {
        // The tracker is taken from its provider on each call, while the offer-code provider is
        // passed on unresolved, as the view model's constructor takes it.
        return new NoTierInterstitialViewModel(trackerProvider.get(), offerCodeProvider);
    }
}
