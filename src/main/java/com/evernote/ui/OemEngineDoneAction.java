/*
 * RxJava completion action that only logs a debug line saying the OEM engine observable is done.
 */
package com.evernote.ui;

import io.reactivex.functions.Action;

class OemEngineDoneAction implements Action {
    OemEngineDoneAction() {
    }

    public void run() throws Exception {
        HomeActivity.LOG.logDebug("oemEngineObservable(): done", null);
    }
}
