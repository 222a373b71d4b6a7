/*
 * RxJava error consumer that logs the received Throwable as a failure to get the tags count and
 * does not rethrow it.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

class TagCountErrorHandler implements Consumer {
    TagCountErrorHandler(SmartNotebookSettingsActivity smartNotebookSettingsActivity) {
    }

    public void accept(Object obj) throws Exception {
        SmartNotebookSettingsActivity.LOG.logError("Failed to get tags count", (Throwable) obj);
    }
}
