package com.evernote.messaging;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * The thread's people, to pick those to remove from it (thread id in the "ExtraThreadId" extra);
 * the removed ids come back as "participants_removed".
 */
public class RemoveParticipantActivity extends EvernoteFragmentActivity {
    private MessageThreadInfoFragment fragment;

    @Override
    protected EvernoteFragment createFragment() {
        fragment = new MessageThreadInfoFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    /** Whether the participant is picked for removal. */
    boolean isSelected(MessageParticipant participant) {
        return fragment != null && fragment.participants.contains(participant);
    }
}
