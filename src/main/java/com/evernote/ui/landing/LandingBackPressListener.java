/*
 * Forwards a click to LandingActivityV7.onBackPressed unless ClickThrottle reports it as a rapid
 * repeat, in which case the click is dropped.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.obnevio.cmicsso.ClickThrottle;

class LandingBackPressListener implements View.OnClickListener {
    final LandingActivityV7 activity;

    LandingBackPressListener(LandingActivityV7 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if(ClickThrottle.isRapidClick()){
            return;
        }
        activity.onBackPressed();
    }
}
