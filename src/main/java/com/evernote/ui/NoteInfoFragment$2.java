package com.evernote.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.ui.helper.LinkedNoteHelper;
import com.evernote.util.Global;

/**
 * Reverse-geocodes the fragment's position off the main thread. On success it shows the address
 * and, when not editing, asks the service to store the location on the note.
 */
class NoteInfoFragment$2 extends AsyncTask<Void, Void, Boolean> {

    final NoteInfoFragment fragment;

    NoteInfoFragment$2(NoteInfoFragment noteinfofragment) {
        fragment = noteinfofragment;
    }

    @Override
    protected Boolean doInBackground(Void as[]) {
        try {
            Position position = fragment.position;
            // An invalid position resets the address instead of geocoding. Any exception is logged
            // and counts as unresolved, so nothing is shown or sent.
            fragment.address = !position.isValid() ? Address.EMPTY
                    : Address.fromLocation(fragment.mActivity, position.getLatitude(), position.getLongitude());
            return Boolean.valueOf(fragment.address.isResolved());
        } catch (Exception exception) {
            NoteInfoFragment.LOG.logError("Failed to reverse geocode the latitude/longitude", exception);
        }
        return Boolean.valueOf(false);
    }

    @Override
    protected void onPostExecute(Boolean boolean1) {
        if (boolean1.booleanValue()) {
            fragment.updateLocationInfo2();
            // While editing, the resolved location is only displayed and is not sent to the
            // service.
            if (!fragment.isEditing) {
                // hand the resolved location to the service to update the note
                Account account = fragment.getAccount();
                Intent intent = new Intent();
                intent.putExtra("position", fragment.position);
                intent.putExtra("address", fragment.address);
                intent.putExtra("guid", fragment.noteGuid);
                // Linked status is taken from the cache type: true only for a LinkedNoteHelper.
                intent.putExtra("is_linked", fragment.noteHelper instanceof LinkedNoteHelper);
                intent.setAction("com.obnevio.action.UPDATE_NOTE_LOCATION");
                Global.accountManager().putAccount(intent, account);
                EvernoteService.startWithIntent(intent);
            }
        }
    }
}
