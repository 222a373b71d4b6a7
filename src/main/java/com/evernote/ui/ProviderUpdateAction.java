/*
 * Runs when the provider update completes: logs that it is done and resumes the home activity's
 * main launch flow with a null argument.
 */
package com.evernote.ui;

import io.reactivex.functions.Action;

class ProviderUpdateAction implements Action {

    final HomeActivity homeActivity;

    ProviderUpdateAction(HomeActivity homeActivity2) {
        this.homeActivity = homeActivity2;
    }

    @Override
    public void run() throws Exception {
        HomeActivity.LOG.logDebug("getProviderUpdateCompletable(): done!!", null);
        this.homeActivity.resumeMainLaunchFlow(null);
    }
}
