package com.evernote.ui;

import android.app.Activity;

/**
 * All activity-like entities should implement this interface
 * to provide unified check of activity finish state.
 */
public interface Exitable {

    /**
     * @return true if Fragment or Activity has exited.
     */
    boolean isExited();

    /**
     * @return instance of activity for activity or parent activity for fragment.
     */
    Activity self();
}
