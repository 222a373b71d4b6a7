package com.evernote.ui;

/**
 * A screen whose panes can give way to one fragment in full screen.
 */
public interface FullScreenHost {
    /** Whether the panes keep their places side by side. */
    boolean isLocked();

    /** Shows only the top pane (true) or every pane again (false). */
    void setLocked(boolean fullScreen);

    boolean isFullScreenMode();
}
