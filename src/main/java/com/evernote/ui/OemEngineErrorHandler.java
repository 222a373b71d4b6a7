/*
 * Predicate over errors from the OEM engine stream that logs the throwable, records timeout
 * analytics from the splash state and always returns true. A null state.failed is tracked as a
 * check-message timeout. A failed value of true while state.ready is still null is tracked as a
 * get-message timeout. Both branches also throw NullPointerException if OEMEngine.getInstance()
 * returns null.
 */
package com.evernote.ui;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.engine.oem.OEMEngine;

import java.util.Objects;

import io.reactivex.functions.Predicate;

class OemEngineErrorHandler implements Predicate {
    final HomeActivity.SplashState state;

    OemEngineErrorHandler(HomeActivity.SplashState splashState) {
        this.state = splashState;
    }

    public boolean test(Object obj) throws Exception {
        Throwable th = (Throwable) obj;
        HomeActivity.LOG.logError("oemEngineObservable(): error", th);
        if (this.state.failed == null) {
            HomeActivity.LOG.logDebug("createTasksBlockingLaunch/run - OEMEngine - after delay mHasMessagesReturnValue is null", null);
            Objects.requireNonNull(OEMEngine.getInstance());
            AnalyticsTracker.trackEvent("app_communication", "and_oem_preload", "check_message_timeout");
        }
        Boolean bool = this.state.failed;
        if (bool != null && bool.booleanValue() && this.state.ready == null) {
            HomeActivity.LOG.logDebug("createTasksBlockingLaunch/run - OEMEngine - after delay we were told we had messages but did not get the messages in time", null);
            Objects.requireNonNull(OEMEngine.getInstance());
            AnalyticsTracker.trackEvent("app_communication", "and_oem_preload", "get_message_timeout");
        }
        return true;
    }
}
