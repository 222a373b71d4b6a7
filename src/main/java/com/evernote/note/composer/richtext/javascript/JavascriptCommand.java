package com.evernote.note.composer.richtext.javascript;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A script to run in the webview, identified by an id.
 */
public abstract class JavascriptCommand {
    /**
     * Static, so one counter is shared by every subclass.
     */
    protected static final AtomicInteger counter = new AtomicInteger();

    private final int commandId;

    protected JavascriptCommand(int commandId) {
        this.commandId = commandId;
    }

    public int getCommandId() {
        return commandId;
    }

    /**
     * Package-private, so only subclasses in this package can supply a script.
     */
    abstract String getScript();
}
