/*
 * Turns any Throwable handed to apply into the Integer -1; the error itself is neither inspected
 * nor logged.
 */
package com.evernote.util;

import io.reactivex.functions.Function;

class ErrorToMinusOneFunction implements Function {
    ErrorToMinusOneFunction(AppUpdateUtils updateUtils) {
    }

    @Override
    public Object apply(Object o) throws Exception {
        final Throwable throwable = (Throwable) o;
        return -1;
    }
}
