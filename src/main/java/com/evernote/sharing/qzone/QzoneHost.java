package com.evernote.sharing.qzone;

import com.evernote.client.Account;

/**
 * The presenter also casts its host to CeNoteFragment and NewNoteFragment.
 */
public interface QzoneHost {

    Account getAccount();

    /**
     * show the dialog with the given id
     *
     * @param showId 3440 for dialog
     */
    void betterShowDialog(int showId);

}
