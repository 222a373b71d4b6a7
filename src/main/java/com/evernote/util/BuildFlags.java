package com.evernote.util;

/** Switches fixed when the app is built; this is a release build. */
public final class BuildFlags {

    public static final boolean DEBUG = false;

    private BuildFlags() {
    }
}
