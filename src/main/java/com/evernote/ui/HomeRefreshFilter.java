/*
 * Lets through only true values from the refresh stream, logging each one it tests.
 */
package com.evernote.ui;

import io.reactivex.functions.Predicate;

class HomeRefreshFilter implements Predicate {
    @Override
    public boolean test(Object o) throws Exception {
        Boolean noteFiltered = (Boolean) o;
        HomeActivity.LOG.logDebug("refreshObs(): filter:" + noteFiltered, null);
        return noteFiltered;
    }
}
