package com.evernote.ui.animation;

import android.transition.Fade;

/**
 * The app's cross-fade between fragments of the main pane.
 */
public class ENFade extends Fade {
    public ENFade() {
        setDuration(150L);
    }
}
