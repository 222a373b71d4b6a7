package com.evernote.ui;

import com.evernote.help.HelpTarget;

class ListenerRemovingTask extends HelpTarget.HelpAction {
    final NoteListFragment fragment;
    final HelpTarget.Listener listener;

    ListenerRemovingTask(NoteListFragment fragment2, HelpTarget.Listener helpTarget, HelpTarget.Listener helpTarget2) {
        super(helpTarget);
        this.fragment = fragment2;
        this.listener = helpTarget2;
    }

    @Override
    public void onFinished() {
        // Restarts or completes first, then always removes the listener from the fragment's list,
        // whichever way the action ended.
        if (this.status == HelpTarget.HelpAction.Status.RESTARTED) {
            restart();
        } else {
            complete();
        }
        this.fragment.helpListeners.remove(this.listener);
    }
}
