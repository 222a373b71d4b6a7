/*
 * Serves two roles on RxJava streams: as a Predicate it passes only false values and logs the
 * inverse, and as a Consumer it logs errors from adding an OCR image.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import app.text.CommonUtils;

class OcrImageObserver implements Predicate, Consumer {

    public OcrImageObserver() {
    }

    public OcrImageObserver(NewNoteFragment newNoteFragment) {
    }

    @Override
    public boolean test(Object o) throws Exception {
        Boolean skip = (Boolean) o;
        HomeActivity.LOG.logDebug(CommonUtils.newStringBuilder("messageCheckObs(): filter:").append(!skip.booleanValue()).toString(), null);
        // Inverts the value, so true (skip) is filtered out and false passes.
        return !skip;
    }

    @Override
    public void accept(Object o) throws Exception {
        Throwable throwable = (Throwable) o;
        NewNoteFragment.LOG.logError("error adding ocr image", throwable);
    }
}
