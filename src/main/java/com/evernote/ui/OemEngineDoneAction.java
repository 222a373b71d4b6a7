package com.evernote.ui;

import reactive.CompletableAction;

class OemEngineDoneAction implements CompletableAction {
    OemEngineDoneAction() {
    }

    /**
     * Completion is only logged. No state changes when the engine stream completes.
     */
    public void run() throws Exception {
        HomeActivity.LOG.logDebug("oemEngineObservable(): done", null);
    }
}
