package a8;

/**
 * Web links to notes.
 */
public final class j_2 {

    private j_2() {
    }

    /** The web link of a note of the given owner on the given service, "{serviceUrl}/nl/{userId}/{guid}/". */
    public static String d(String noteGuid, String ownerUserId, String serviceUrl) {
        return serviceUrl + "/nl/" + ownerUserId + "/" + noteGuid + "/";
    }
}
