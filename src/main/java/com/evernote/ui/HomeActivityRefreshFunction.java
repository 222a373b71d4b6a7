/*
 * Passes the refresh result through unchanged. A true result also marks the shared splash state
 * ready; false leaves ready as it was.
 */
package com.evernote.ui;

import io.reactivex.functions.Function;

class HomeActivityRefreshFunction implements Function {

    final HomeActivity.SplashState refreshState;

    HomeActivityRefreshFunction(HomeActivity.SplashState splashState) {
        this.refreshState = splashState;
    }

    @Override
    public Object apply(Object o) throws Exception {
        Boolean refreshSuccess = (Boolean) o;
        HomeActivity.LOG.logDebug("refreshObs/refreshSuccess - OEMEngine - " + refreshSuccess, null);
        // A null input fails here when it is unboxed.
        if (refreshSuccess.booleanValue()) {
            this.refreshState.ready = Boolean.TRUE;
        }
        return refreshSuccess;
    }
}
