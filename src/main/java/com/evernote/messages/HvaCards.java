package com.evernote.messages;

import com.evernote.client.tracker.AnalyticsTracker;

/**
 * The high-value-action card series, which tracks whether a user came to clip, snap or share. The
 * series runs while its card has not been completed or dismissed.
 */
public final class HvaCards {

    private HvaCards() {
    }

    public static boolean isCardSeriesActive() {
        Cards.State state = CardManager.getInstance().getState(Cards.CardType.HVA_SERIES);
        return state == Cards.State.SHOWN || state == Cards.State.FORCE_SHOWN;
    }

    public static void logEvent(String action, String label) {
        AnalyticsTracker.trackEvent("hva_cards", action, label);
    }
}
