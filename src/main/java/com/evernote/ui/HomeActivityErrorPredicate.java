/*
 * Logs each throwable it is given and returns true for all of them, so every error matches this
 * condition.
 */
package com.evernote.ui;

import reactive.Condition;

class HomeActivityErrorPredicate implements Condition {

    HomeActivityErrorPredicate(HomeActivity homeActivity) {
    }

    @Override
    public boolean test(Object o) throws Exception {
        Throwable throwable = (Throwable) o;
        HomeActivity.LOG.logError("createTasksBlockingLaunch - error", throwable);
        return true;
    }
}
