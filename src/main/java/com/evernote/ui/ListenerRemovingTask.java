/*
 * Finishes a tutorial help action: a RESTARTED action is started again and any other state is
 * completed; in both cases the stored listener is removed from the fragment's helpListeners.
 */
package com.evernote.ui;

import com.evernote.help.Tutorial;

class ListenerRemovingTask extends Tutorial.HelpAction {
    final NoteListFragment fragment;
    final Tutorial.HelpListener listener;

    ListenerRemovingTask(NoteListFragment fragment2, Tutorial.HelpTarget helpTarget, Tutorial.HelpListener helpTarget2) {
        super(helpTarget);
        this.fragment = fragment2;
        this.listener = helpTarget2;
    }

    @Override
    public void onDone() {
        if (getState() == Tutorial.HelpAction.State.RESTARTED) {
            start();
        } else {
            complete();
        }
        this.fragment.helpListeners.remove(this.listener);
    }
}
