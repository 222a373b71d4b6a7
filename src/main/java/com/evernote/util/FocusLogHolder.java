/*
 * Holds a single shared logger named "FocusLogger", visible to the package and subclasses.
 */
package com.evernote.util;

import app.log.AppLogger;

public class FocusLogHolder {
    protected static final AppLogger logger = new AppLogger("FocusLogger", null);
}
