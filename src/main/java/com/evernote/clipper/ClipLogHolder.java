/*
 * Holds one shared logger named after this class, created when the class loads.
 */
package com.evernote.clipper;

import app.log.AppLogger;

public class ClipLogHolder {
    protected static final AppLogger log;

    static {
        final String simpleName = ClipLogHolder.class.getSimpleName();
        log = new AppLogger(simpleName, null);
    }
}
