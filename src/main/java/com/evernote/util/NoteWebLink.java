package com.evernote.util;

/**
 * Web links to notes.
 */
public final class NoteWebLink {

    private NoteWebLink() {
    }

    /** The web link of a note of the given owner on the given service, "{serviceUrl}/nl/{userId}/{guid}/". */
    public static String build(String noteGuid, String ownerUserId, String serviceUrl) {
        return serviceUrl + "/nl/" + ownerUserId + "/" + noteGuid + "/";
    }
}
