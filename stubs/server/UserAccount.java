/* Stand-in for the app's server (see StandInServer): one registered account and all it has synced. */
package server;

import app.note.Note;
import app.note.NoteList;
import app.note.TagRef;
import app.notestore.client.ShareRelationships;
import app.requests.MarketingEmailType;
import java.util.ArrayList;
import java.util.List;
import requests.ShareNoteEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UserAccount {
    final int id;
    final String username;
    final String password;
    /** The highest update sequence number handed out in this account. */
    int updateCount;
    final Map<String, Note> notes = new LinkedHashMap<>();
    final Map<String, NoteList> notebooks = new LinkedHashMap<>();
    final Map<String, TagRef> tags = new LinkedHashMap<>();
    /** Guids expunged, with the update sequence number of the expunge, by kind. */
    final Map<String, Integer> expungedNotes = new HashMap<>();
    final Map<String, Integer> expungedNotebooks = new HashMap<>();
    final Map<String, Integer> expungedTags = new HashMap<>();
    /** The keys of the notes shared by link, by note guid. */
    final Map<String, String> shareKeys = new HashMap<>();
    /** Each note's stored versions, oldest first: {update sequence number, updated time}, by note guid. */
    final Map<String, List<long[]>> noteVersions = new HashMap<>();
    /** Whom each notebook is shared with, by notebook guid. */
    final Map<String, ShareRelationships> notebookShares = new HashMap<>();
    /** What the app reported to the utility service. */
    final List<MarketingEmailType> marketingEmails = new ArrayList<>();
    final List<ShareNoteEvent> sharedNoteEvents = new ArrayList<>();
    final List<String> promotionsShown = new ArrayList<>();
    /** The promotion cards the marketing service offers this account. */
    public final List<app.api.PromotionBanner> promotions = new ArrayList<>();
    /** The discount the marketing service offers this account (groupName, discountImageUrl, discountUrl), or null. */
    public com.google.gson.JsonObject discountOffer;
    /** Whether this business has the team app connected; the notes and materials imported into it, type by guid. */
    public boolean teamAppConnected;
    public final Map<String, Integer> teamAppImports = new LinkedHashMap<>();
    /** Its uses of transcription time (the voice service's trades), oldest first; who changes or reads them holds the list's lock. */
    final List<com.google.gson.JsonObject> trades = new ArrayList<>();
    /** Its memo storage in bytes, which a test may make small, and what its memo files take of it; who reads or counts them holds the account's lock. */
    public long memoSpaceTotal = MemoApi.SPACE_TOTAL;
    long memoSpaceUsed;

    UserAccount(int id, String username, String password) {
        this.id = id;
        this.username = username;
        this.password = password;
    }

    public int getId() {
        return id;
    }

    /** The notes this account holds, by guid; a caller that changes them holds the account's lock. */
    public Map<String, Note> notes() {
        return notes;
    }

    /** The notebooks this account holds, by guid; a caller that changes them holds the account's lock. */
    public Map<String, NoteList> notebooks() {
        return notebooks;
    }
}
