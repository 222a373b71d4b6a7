/*
 * Lets callers query a toolbar's lock, visibility and enabled state, and set its lock.
 */
package com.evernote.ui;

public interface ToolbarStateCallback {
    public boolean isLocked();

    public void setLocked(boolean locked);

    public boolean isVisible();

    public boolean isEnabled();
}
