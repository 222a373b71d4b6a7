/*
 * Toggles a tapped person in the fragment's participants list and redraws the list. Taps on rows
 * that are not a MessageParticipant, or taps outside RemoveParticipantActivity, do nothing.
 */
package com.evernote.messaging;

import android.view.View;
import android.widget.AdapterView;

/**
 * In the removal screen, a tap on a person picks them for removal or puts them back.
 */
class ListItemLongClickListener implements AdapterView.OnItemClickListener {
    final MessageThreadInfoFragment fragment;

    ListItemLongClickListener(MessageThreadInfoFragment messageThreadInfoFragment) {
        this.fragment = messageThreadInfoFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof MessageParticipant) || !(fragment.getActivity() instanceof RemoveParticipantActivity)) {
            return;
        }
        // remove returns false when the person was not picked, so the same tap adds them instead;
        // a second tap undoes the first.
        if (!fragment.participants.remove(item)) {
            fragment.participants.add((MessageParticipant) item);
        }
        fragment.adapter.notifyDataSetChanged();
    }
}
