package com.evernote.ui;

/**
* Callback fired when an action is completed.
*/
public interface ActionCallback {
    /**
     * Called once the action has finished.
     */
    void onActionDone();
}
