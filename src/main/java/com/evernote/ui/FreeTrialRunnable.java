/*
 * Starts the free-trial interstitial from the note list when
 * FreeTrialPlacementWithBasicExperiment.showFreeTrialBeforeFle returns true, setting
 * AppPrefs.freeTrialPrompt to true first; otherwise it does nothing.
 */
package com.evernote.ui;

import com.evernote.AppPrefs;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;

class FreeTrialRunnable implements Runnable {
    final NoteListFragment fragment;

    FreeTrialRunnable(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void run() {
        if (FreeTrialPlacementWithBasicExperiment.showFreeTrialBeforeFle()) {
            AppPrefs.freeTrialPrompt.set(Boolean.TRUE);
            NoteListFragment.startFreeTrialInterstitial(this.fragment);
        }
    }
}
