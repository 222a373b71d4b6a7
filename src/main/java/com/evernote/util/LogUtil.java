package com.evernote.util;

import logging.Logger;

/**
 * Logging of text that may hold what the user wrote: in full only in debug builds.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void debugSensitive(Logger log, String plain, String sensitive) {
        log.debug(Global.features().isDebugEnabled() ? sensitive : plain, null);
    }
}
