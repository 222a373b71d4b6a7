/*
 * Wraps one related item, either a note or a piece of related content, together with its display
 * rank, and builds the short ranked list shown as context cards. generateContextItemWrapperList
 * first looks up each note's list type and linked state through the account. It then interleaves
 * content and notes in pairs via transferToList, which numbers items from the static nextRank
 * counter. Each wrapper reports a data type, source id and rank, either as an analytics map or as
 * a Bundle with the same three values.
 */
package com.evernote.context;

import app.analytics.AnalyticsField;
import app.log.AppLogger;
import app.note.Note;
import app.note.RelatedContent;
import app.notestore.client.RelatedResult;

import android.os.Bundle;

import com.evernote.client.Account;
import com.evernote.ui.helper.NoteListCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContextItemWrapper {
    private static final AppLogger LOG = new AppLogger(ContextItemWrapper.class.getSimpleName(), null);

    public static final int DEFAULT_RANK = 0;
    /**
     * Static counter shared by every call: generateContextItemWrapperList resets it to 1, and
     * transferToList advances it once per wrapper, so ranks run 1, 2, 3 in insertion order.
     */
    private static int nextRank;

    // only one of these is non-null
    private Note note = null;
    private NoteListCache.NoteListType noteType;
    private boolean noteLinked;

    private RelatedContent relatedContent;

    private int rank;


    /**
     * Builds a list of at most 4 wrappers, taking two related content items, then two notes,
     * then again two of each, keeping the original ordering.
     */
    public static ArrayList<ContextItemWrapper> generateContextItemWrapperList(Account account,
                                                                               RelatedResult relatedResult) {
        ArrayList<ContextItemWrapper> contextItemWrapperList = new ArrayList<>();
        // getNoteTypeMap removes notes of unknown or unreadable type from relatedResult's own note
        // list, so it must run before the note iterator is created below; the later pass then sees
        // only notes with an entry in the type map.
        HashMap<String, NoteListCache.NoteListType> noteTypeMap = ContextItemWrapper.getNoteTypeMap(relatedResult,
                account);
        // A note whose linked lookup threw has no entry here, which transferToList reads as not
        // linked.
        HashMap<String, Boolean> noteLinkedStateMap = ContextItemWrapper.getNoteLinkedStateMap(relatedResult, account);

        Iterator<RelatedContent> relatedContentIterator = null;
        if (relatedResult.getRelatedContent() != null)
            relatedContentIterator = relatedResult.getRelatedContent().iterator();
        Iterator<Note> noteIterator = null;
        if (relatedResult.getNotes() != null)
            noteIterator = relatedResult.getNotes().iterator();

        // Example: with 1 content item and 5 notes, the four calls add the content (rank 1), notes
        // (2, 3), nothing, then notes (4, 5); the 5 items are trimmed below to the content and the
        // first three notes, ranks 1 to 4.
        nextRank = 1;
        // two related content results and two note results, twice
        transferToList(relatedContentIterator, contextItemWrapperList, 2, null, null, RelatedContent.class);
        transferToList(noteIterator, contextItemWrapperList, 2, noteTypeMap, noteLinkedStateMap, Note.class);
        // The same iterators resume where the first two calls stopped, so these calls take the
        // third and fourth items of each source.
        transferToList(relatedContentIterator, contextItemWrapperList, 2, null, null, RelatedContent.class);
        transferToList(noteIterator, contextItemWrapperList, 2, noteTypeMap, noteLinkedStateMap, Note.class);

        LOG.logDebug("generateContextItemWrapperList - wrapper list contains " + contextItemWrapperList.size() + " items", null);

        // trim list to 4 items if more than 4
        if (contextItemWrapperList.size() > 4) {
            // Clearing the subList view removes the tail from the backing list itself.
            contextItemWrapperList.subList(4, contextItemWrapperList.size()).clear();
            LOG.logDebug("generateContextItemWrapperList - trimmed wrapper list to " + contextItemWrapperList.size() + " items", null);
        }

        return contextItemWrapperList;
    }

    private static <T> void transferToList(Iterator<T> source,
                                           List<ContextItemWrapper> destination,
                                           int numItems, HashMap<String, NoteListCache.NoteListType> noteTypeMap,
                                           HashMap<String, Boolean> noteLinkedStateMap, Class<T> classType) {
        int numItemsMoved = 0;
        // A null source (the result had no list of that kind) or an exhausted one moves nothing,
        // and the rank advances only for items actually moved.
        while (numItemsMoved < numItems && source != null && source.hasNext()) {
            if (classType == RelatedContent.class) {
                RelatedContent relatedContent = (RelatedContent) source.next();
                ContextItemWrapper wrapper = new ContextItemWrapper(relatedContent, nextRank);
                destination.add(wrapper);
            } else if (classType == Note.class) {
                Note note = (Note) source.next();
                ContextItemWrapper wrapper = new ContextItemWrapper(note,
                        Boolean.TRUE.equals(noteLinkedStateMap.get(note.getGuid())),
                        noteTypeMap.get(note.getGuid()),
                        nextRank);
                destination.add(wrapper);
            }
            numItemsMoved++;
            nextRank++;
        }

        LOG.logDebug("transferToList - moved " + numItemsMoved + " items", null);
    }

    /**
     * Maps each note's guid to its note list type.
     * Notes of unknown type, or whose type could not be read, are removed from the result.
     */
    private static HashMap<String, NoteListCache.NoteListType> getNoteTypeMap(RelatedResult relatedResult, Account account) {
        HashMap<String, NoteListCache.NoteListType> noteTypeMap;
        // A null result or one without notes yields an empty map and leaves the result untouched.
        if (relatedResult == null || relatedResult.getNotes() == null) {
            ContextHelper.LOG.logDebug("removeNotesOfUnknownType - relatedResult is null or has no notes", null);
            return new HashMap<>();
        }
        noteTypeMap = new HashMap<>();
        Iterator<Note> iterator = relatedResult.getNotes().iterator();
        while (iterator.hasNext()) {
            Note note = iterator.next();
            String guid = note.getGuid();
            // Removing through the iterator keeps the loop valid while the list shrinks; both an
            // UNKNOWN type and a thrown exception drop the note.
            try {
                NoteListCache.NoteListType type = account.getUiHelper().getNoteListType(guid);
                if (type != NoteListCache.NoteListType.UNKNOWN) {
                    noteTypeMap.put(guid, type);
                } else {
                    ContextHelper.LOG.logDebug("removeNotesOfUnknownType - removing note with guid: " +guid, null);
                    iterator.remove();
                }
            } catch (Exception e) {
                ContextHelper.LOG.logError("removeNotesOfUnknownType - exception thrown while getting note type", e);
                ContextHelper.LOG.logDebug("removeNotesOfUnknownType - removing note with guid: " + guid, null);
                iterator.remove();
            }
        }
        return noteTypeMap;
    }

    private static HashMap<String, Boolean> getNoteLinkedStateMap(RelatedResult relatedResult, Account account) {
        HashMap<String, Boolean> noteLinkedStateMap;
        if (relatedResult == null || relatedResult.getNotes() == null) {
            ContextHelper.LOG.logDebug("getNoteLinkedStateMap - relatedResult is null or has no notes", null);
            return new HashMap<>();
        }
        noteLinkedStateMap = new HashMap<>();
        for (Note note : relatedResult.getNotes()) {
            String guid = note.getGuid();
            try {
                noteLinkedStateMap.put(guid, account.getUiHelper().isLinkedNote(guid));
            } catch (Exception e) {
                ContextHelper.LOG.logWarn("getNoteLinkedStateMap - exception thrown calling isLinkedNote with guid: " + guid, e);
                e.printStackTrace();
            }
        }
        return noteLinkedStateMap;
    }


    /**
     * One wrapper per related note or related content, so it can easily be loaded into `ContextCard`s.
     */
    public ContextItemWrapper(RelatedContent relatedContent, int rank) {
        this.relatedContent = relatedContent;
        this.rank = rank;
    }

    /**
     * relatedContent stays null so getRelatedContent returns null and ContextCardFactory treats
     * this wrapper as a note card.
     */
    public ContextItemWrapper(Note note, boolean isLinked, NoteListCache.NoteListType noteType, int rank) {
        this.note = note;
        this.noteLinked = isLinked;
        this.noteType = noteType;
        this.relatedContent = null;
        this.rank = rank;
    }

    public Map<AnalyticsField, String> toMap() {
        Map<AnalyticsField, String> map = new HashMap<>();
        map.put(AnalyticsField.CONTEXT_DATA_TYPE, getContextDataType());
        map.put(AnalyticsField.CONTEXT_SOURCE, getSourceId());
        // The rank is sent as text, so rank 3 becomes "context_result_rank_3"; toBundle sends the
        // same three values under string keys.
        map.put(AnalyticsField.CONTEXT_RESULT_RANK, "context_result_rank_" + rank);
        return map;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("CONTEXT_DATA_TYPE", getContextDataType());
        bundle.putString("CONTEXT_SOURCE", getSourceId());
        bundle.putString("CONTEXT_RESULT_RANK", "context_result_rank_" + rank);
        return bundle;
    }

    public RelatedContent getRelatedContent() {
        return relatedContent;
    }

    public String getContextDataType() {
        // A note always reports "note". For content, ".business" is checked before "profile.", so
        // an id containing both reports "company", and any other id reports "news".
        if (note != null) {
            return "note";
        }

        if (relatedContent == null) {
            LOG.logError("getContextDataType - relatedContent is null; returning type as unknown", null);
            return "unknown";
        }

        String sourceId = relatedContent.getSourceId();
        if (sourceId.contains(".business")) {
            return "company";
        } else if (sourceId.contains("profile.")) {
            return "people";
        } else {
            return "news";
        }

    }

    public Note getNote() {
        return note;
    }

    /**
     * Returns the source ID of the wrapped item.
     */
    public String getSourceId() {
        String sourceId = null;
        if (note != null) { // a note is either personal or business
            // A note's id comes from the list type captured at construction: BUSINESS gives
            // "evernote.business", any other type "evernote.personal".
            return this.isBusinessNote() ? "evernote.business" : "evernote.personal";
        } else if (note != null) {
            LOG.logWarn("getSourceId - trying to get source ID for ContextItemWrapper with a note inside; returning null!", null);
        } else if (relatedContent != null) {
            sourceId = relatedContent.getSourceId();
        } else {
            LOG.logWarn("getSourceId - all items wrapped are null; returning null", null);
        }
        // Null when the wrapper holds neither a note nor content.
        return sourceId;
    }

    /**
     * Reads the type stored at construction rather than looking it up again; content wrappers
     * always get false.
     */
    public boolean isBusinessNote(){
        if (note == null) {
            LOG.logWarn("getNoteType - mNote is null so you probably shouldn't be calling this method; returning false!", null);
            return false;
        }
        return noteType == NoteListCache.NoteListType.BUSINESS;
    }

    public boolean isNoteLinked() {
        if (note == null) {
            LOG.logWarn("isNoteLinked - mNote is null so you probably shouldn't be calling this method; returning false!", null);
            return false;
        }
        return noteLinked;
    }
}
