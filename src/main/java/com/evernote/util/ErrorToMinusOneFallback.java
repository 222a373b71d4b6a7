/*
 * Maps any error passed to apply to the Integer -1 and discards the error, giving a sentinel
 * result.
 */
package com.evernote.util;

import io.reactivex.functions.Function;

class ErrorToMinusOneFallback implements Function {
    ErrorToMinusOneFallback(AppUpdateUtils updateUtils) {
    }

    @Override
    public Object apply(Object o) throws Exception {
        final Throwable error = (Throwable) o;
        return -1;
    }
}
