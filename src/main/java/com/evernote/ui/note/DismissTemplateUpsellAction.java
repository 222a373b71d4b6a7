/*
 * Handles dismissal of the custom-template upsell by logging one analytics event. It keeps no
 * state.
 */
package com.evernote.ui.note;

import com.evernote.client.tracker.AnalyticsTracker;

class DismissTemplateUpsellAction implements Runnable {

    DismissTemplateUpsellAction(CeNoteFragment fragment) {
    }

    @Override
    public void run() {
        AnalyticsTracker.trackEvent("templates", "click_dismiss_upsell", "create_custom_template", null);
    }
}
