/*
 * Turns a context search result into cards in the fragment's container and ends the loading state.
 * It wraps the results for the current account and builds card views from them. It puts an
 * education card in front until the user dismisses it or taps learn more, and shows a one-time
 * feature dialog when no other dialog is up. It touches views, so it must run on the main thread.
 */
package com.evernote.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evernote.AppPreferences;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.context.ContextCard;
import com.evernote.context.ContextCardFactory;
import com.evernote.context.ContextConfig;
import com.evernote.context.ContextEducationCard;
import com.evernote.context.ContextItemWrapper;
import com.evernote.context.NoteContextContainer;
import com.evernote.help.HelpPreferences;
import notestore.ContextResultList;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.Objects;

class ContextFragmentUpdateRunnable implements Runnable {

    final ContextFragment contextFragment;
    final ContextResultList resultData;

    ContextFragmentUpdateRunnable(ContextFragment contextFragment2, ContextResultList resultData2) {
        this.contextFragment = contextFragment2;
        this.resultData = resultData2;
    }

    public void run() {
        AnalyticsTracker.trackEvent("context", "context_result_displayed", "context_results_shown");
        ArrayList<ContextItemWrapper> newItems = ContextItemWrapper.generateContextItemWrapperList(this.contextFragment.getAccount(), this.resultData);
        ArrayList<ContextCard> currentCardList = ContextCardFactory.createContextCards(this.contextFragment.mActivity, this.contextFragment.contextContainer, newItems);
        Objects.requireNonNull(ContextConfig.getInstance());
        ContextEducationCard educationCard = null;
        // The flag defaults to false, so the education card appears on every update until one of
        // the listener methods sets it true.
        if (!AppPreferences.getBoolean("DID_SHOW_CONTEXT_EDUCATION_KEY", false)) {
            Context context = this.contextFragment.mActivity;
            NoteContextContainer noteContextContainer = this.contextFragment.contextContainer;
            // The card is inflated with attachToRoot false. It takes the container's layout params
            // without being added; addContextCards places it.
            ContextEducationCard educationCard2 = (ContextEducationCard) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.context_education_card, noteContextContainer, false);
            educationCard2.prepareForDisplay(context, false);
            // The listener is kept on the fragment as well as on the card.
            this.contextFragment.educationListener = new ContextEducationCard.ContextEducationListener() {

                @Override // com.evernote.context.ContextEducationCard.ContextEducationListener
                public void onDismiss() {
                    // The container may be gone by the time the user dismisses, hence the null
                    // check.
                    if (ContextFragmentUpdateRunnable.this.contextFragment.contextContainer != null) {
                        ContextFragmentUpdateRunnable.this.contextFragment.contextContainer.hideEducationCard();
                    }
                    Objects.requireNonNull(ContextConfig.getInstance());
                    AppPreferences.setBoolean("DID_SHOW_CONTEXT_EDUCATION_KEY", true);
                }

                @Override // com.evernote.context.ContextEducationCard.ContextEducationListener
                public void onLearnMore() {
                    Objects.requireNonNull(ContextConfig.getInstance());
                    AppPreferences.setBoolean("DID_SHOW_CONTEXT_EDUCATION_KEY", true);
                    ContextFragmentUpdateRunnable.this.contextFragment.openLearnMore();
                }
            };
            educationCard2.setInterface(this.contextFragment.educationListener);
            educationCard = educationCard2;
        }
        Objects.requireNonNull(ContextConfig.getInstance());
        // educationCard is null once the education flag is set. SHOW_CONTEXT_CARDS defaults to
        // true when it was never stored.
        this.contextFragment.contextContainer.addContextCards(educationCard, currentCardList, AppPreferences.getBoolean("SHOW_CONTEXT_CARDS", true), 0);
        // A stored value of -1, the default, means the feature was never marked. After the dialog
        // shows, markFeatureShown records it, so this runs once. It is skipped, not queued, while
        // another dialog is showing.
        if (HelpPreferences.getPreferences(this.contextFragment.mActivity).getLong("fd_context_card", -1) == -1 && !this.contextFragment.betterHasDialogsShowing()) {
            this.contextFragment.betterShowDialog(5776);
            HelpPreferences.markFeatureShown(this.contextFragment.mActivity, "fd_context_card");
        }
        // The progress view is hidden only after the cards are added.
        this.contextFragment.progressView.setVisibility(View.GONE);
    }
}
