/*
 * Turns each note store operation into a typed Java method that makes a single call into the
 * inherited ThriftClient machinery. The class declares no fields of its own: the two protocols
 * given to the constructor go to the superclass. Methods that return a result use call. They pass
 * the operation name as a string, then a constructor reference for the result type, then their
 * arguments in the same order as the method's parameters. Where the result is an int, a String or
 * a Map, the constructor reference is null; list results pass the element's constructor. The four
 * methods without a result use exchange, passing null and true, and ignore whatever it returns.
 */
package app.notestore.client;

import app.api.AuthenticationResult;
import app.note.Contact;
import app.note.Note;
import app.note.NoteList;
import app.note.NoteShare;
import app.note.Resource;
import app.note.TagRef;
import app.note.UserResult;
import com.evernote.thrift.TException;
import com.evernote.thrift.ThriftClient;
import com.evernote.thrift.protocol.TProtocol;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import java.nio.charset.StandardCharsets;
import notestore.PermissionResult;
import notestore.PermissionUpdate;
import notetypes.NoteContentRequest;
import notetypes.NoteContentResult;
import types.RecipientSettings;
import types.SharedNotebook;
import java.util.List;
import java.util.Map;

/** Client of the note store (see ThriftClient for how calls and replies are carried). */
public class NoteStoreClient extends ThriftClient {

    /**
     * Hands both protocols to ThriftClient in the order received; nothing else is set up here.
     */
    public NoteStoreClient(TProtocol iprot, TProtocol oprot) {
        super(iprot, oprot);
    }

    public ResultPayload getSyncState(String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, TException {
        // The token is the only argument. The reply is built with ResultPayload's no-argument
        // constructor, the same type that getSyncStateWithMetrics returns.
        return call("getSyncState", ResultPayload::new, authenticationToken);
    }

    public SyncChunk getFilteredSyncChunk(String authenticationToken, int afterUSN, int maxEntries, SyncChunkFilter filter)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        // afterUSN and maxEntries go through unchanged, with no range check here, so a zero or
        // negative count reaches call as given.
        return call("getFilteredSyncChunk", SyncChunk::new, authenticationToken, afterUSN, maxEntries, filter);
    }

    public Note getNote(String authenticationToken, String guid, boolean withContent, boolean withResourcesData,
                        boolean withResourcesRecognition, boolean withResourcesAlternateData)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        // The four booleans are passed by position: content, resource data, recognition, alternate
        // data. All four share the type boolean, so swapping two at a call site changes what is
        // asked for without any compile error.
        return call("getNote", Note::new, authenticationToken, guid, withContent, withResourcesData,
                withResourcesRecognition, withResourcesAlternateData);
    }

    public NoteContentResult getNoteWithResultSpec(String authenticationToken, NoteContentRequest request)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        // The request struct carries the choices that getNote takes as separate flags, and the
        // reply is built as a NoteContentResult.
        return call("getNoteWithResultSpec", NoteContentResult::new, authenticationToken, request);
    }

    /** The snippets of the notes, by guid, each at most maxLength characters long. */
    public Map<String, String> getNoteSnippets(String authenticationToken, List<String> noteGuids, int maxLength)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        // The factory is null, so the guid-to-snippet map comes back as call's generic result,
        // typed here as Map<String, String>. maxLength is passed without a check.
        return call("getNoteSnippets", null, authenticationToken, noteGuids, maxLength);
    }

    public Note createNote(String authenticationToken, Note note) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("createNote", Note::new, authenticationToken, note);
    }

    public Note updateNote(String authenticationToken, Note note) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("updateNote", Note::new, authenticationToken, note);
    }

    public int deleteNote(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        // The explicit <Integer> fixes call's result type so that it can be unboxed to int on
        // return. A null reply would make that unboxing throw NullPointerException. Every
        // int-returning method here does the same.
        return this.<Integer>call("deleteNote", null, authenticationToken, guid);
    }

    public int expungeNote(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return this.<Integer>call("expungeNote", null, authenticationToken, guid);
    }

    /** Sets the account's preferences, each a list of values under its name; returns their new version. */
    public int updatePreferences(String authenticationToken, Map<String, List<String>> preferences) throws ParameterException, NoteSpec, IdentifierException, TException {
        // The map goes through as given; empty maps and empty value lists are not filtered here.
        return this.<Integer>call("updatePreferences", null, authenticationToken, preferences);
    }

    public NoteList createNotebook(String authenticationToken, NoteList notebook) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("createNotebook", NoteList::new, authenticationToken, notebook);
    }

    public int updateNotebook(String authenticationToken, NoteList notebook) throws ParameterException, NoteSpec, IdentifierException, TException {
        return this.<Integer>call("updateNotebook", null, authenticationToken, notebook);
    }

    public NoteList getNotebook(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getNotebook", NoteList::new, authenticationToken, guid);
    }

    public NoteList getDefaultNotebook(String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, TException {
        // This method and getUserNotebook both take only the token and differ only in the
        // operation name they send.
        return call("getDefaultNotebook", NoteList::new, authenticationToken);
    }

    public NoteList getUserNotebook(String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getUserNotebook", NoteList::new, authenticationToken);
    }

    public List<NoteList> listNotebooks(String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, TException {
        // The method returns a List, but the factory it passes is NoteList::new, the element type.
        // The other list-returning methods follow the same pattern.
        return call("listNotebooks", NoteList::new, authenticationToken);
    }

    public TagRef createTag(String authenticationToken, TagRef tag) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("createTag", TagRef::new, authenticationToken, tag);
    }

    public int updateTag(String authenticationToken, TagRef tag) throws ParameterException, NoteSpec, IdentifierException, TException {
        return this.<Integer>call("updateTag", null, authenticationToken, tag);
    }

    public TagRef getTag(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getTag", TagRef::new, authenticationToken, guid);
    }

    public AuthenticationResult authenticateToSharedNote(String guid, String noteKey, String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, TException {
        // Unlike most methods here, the token comes last, after the note guid and key, and call
        // receives the arguments in that same order.
        return call("authenticateToSharedNote", AuthenticationResult::new, guid, noteKey, authenticationToken);
    }

    public AuthenticationResult authenticateToSharedNotebook(String shareKeyOrGlobalId, String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, TException {
        // One string carries either a share key or a global id. This method does not tell the two
        // apart and passes it on as is, followed by the token.
        return call("authenticateToSharedNotebook", AuthenticationResult::new, shareKeyOrGlobalId, authenticationToken);
    }

    public SharedNotebook getSharedNotebookByAuth(String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getSharedNotebookByAuth", SharedNotebook::new, authenticationToken);
    }

    public SharedNoteInfo getNoteShares(String authenticationToken, String noteGuid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getNoteShares", SharedNoteInfo::new, authenticationToken, noteGuid);
    }

    public NoteList getPublicNotebook(int userId, String publicUri) throws ParameterException, NoteSpec, IdentifierException, TException {
        // No token is taken: the notebook is identified only by the numeric user id and the public
        // URI.
        return call("getPublicNotebook", NoteList::new, userId, publicUri);
    }

    public Note copyNote(String authenticationToken, String noteGuid, String toNotebookGuid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("copyNote", Note::new, authenticationToken, noteGuid, toNotebookGuid);
    }

    public Note createNoteForCOS(String authenticationToken, Note note) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("createNoteForCOS", Note::new, authenticationToken, note);
    }

    public UsnMatchResult updateNoteIfUsnMatches(String authenticationToken, Note note) throws ParameterException, NoteSpec, IdentifierException, TException {
        // The reply is a UsnMatchResult wrapper rather than a Note, unlike updateNote.
        return call("updateNoteIfUsnMatches", UsnMatchResult::new, authenticationToken, note);
    }

    public int expungeNotes(String authenticationToken, List<String> noteGuids) throws ParameterException, NoteSpec, IdentifierException, TException {
        // The whole guid list goes in one call and a single int comes back, unboxed as in
        // deleteNote. An empty list is still sent.
        return this.<Integer>call("expungeNotes", null, authenticationToken, noteGuids);
    }

    public int expungeInactiveNotes(String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, TException {
        return this.<Integer>call("expungeInactiveNotes", null, authenticationToken);
    }

    public int expungeTag(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return this.<Integer>call("expungeTag", null, authenticationToken, guid);
    }

    public NotesResult findNotes(String authenticationToken, NoteFilter filter, int offset, int maxNotes) throws ParameterException, NoteSpec, IdentifierException, TException {
        // offset and maxNotes pick the page and are passed unchecked. findNotesMetadata below adds
        // a NotesMetadataResultSpec after them.
        return call("findNotes", NotesResult::new, authenticationToken, filter, offset, maxNotes);
    }

    public NotesMetadataResult findNotesMetadata(String authenticationToken, NoteFilter filter, int offset, int maxNotes,
            NotesMetadataResultSpec spec) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("findNotesMetadata", NotesMetadataResult::new, authenticationToken, filter, offset, maxNotes, spec);
    }

    public NoteCounts findNoteCounts(String authenticationToken, NoteFilter filter, boolean withTrash) throws ParameterException, NoteSpec, IdentifierException, TException {
        // withTrash follows the filter. The counts come back in a NoteCounts built by its
        // constructor.
        return call("findNoteCounts", NoteCounts::new, authenticationToken, filter, withTrash);
    }

    public SuggestionResult findSearchSuggestions(String authenticationToken, SuggestionQuery query, SuggestionResultSpec spec) throws ParameterException, NoteSpec, IdentifierException, TException {
        // The query and the spec go in that order, after the token.
        return call("findSearchSuggestions", SuggestionResult::new, authenticationToken, query, spec);
    }

    public List<Contact> findContacts(String authenticationToken, ContactQuery query) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("findContacts", Contact::new, authenticationToken, query);
    }

    public Resource getResource(String authenticationToken, String noteGuid, byte[] contentHash, boolean withData,
            boolean withRecognition, boolean withAlternateData) throws ParameterException, NoteSpec, IdentifierException, TException {
        // The operation name sent is getResourceByHash, not this method's name. The note guid, the
        // raw hash bytes and the three flags follow in parameter order.
        return call("getResourceByHash", Resource::new, authenticationToken, noteGuid, contentHash, withData, withRecognition, withAlternateData);
    }

    public byte[] getResourceRecognition(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        // The reply is typed as String and then encoded as UTF-8 to give the returned bytes. A
        // null reply would throw NullPointerException at getBytes.
        return this.<String>call("getResourceRecognition", null, authenticationToken, guid).getBytes(StandardCharsets.UTF_8);
    }

    public String getResourceSearchText(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getResourceSearchText", null, authenticationToken, guid);
    }

    public ResultPayload getSyncStateWithMetrics(String authenticationToken, SyncStateOptions clientMetrics) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getSyncStateWithMetrics", ResultPayload::new, authenticationToken, clientMetrics);
    }

    public String shareNote(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        // The String result comes back through the null-factory path, as with
        // getResourceSearchText.
        return call("shareNote", null, authenticationToken, guid);
    }

    public void stopSharingNote(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        // exchange is used because there is no result. The null and true are passed identically in
        // all four void methods.
        exchange("stopSharingNote", null, true, authenticationToken, guid);
    }

    public void stopSharingNoteWithRecipients(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        exchange("stopSharingNoteWithRecipients", null, true, authenticationToken, guid);
    }

    public RelatedResult findRelated(String authenticationToken, RelatedQuery query, RelatedResultSpec resultSpec) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("findRelated", RelatedResult::new, authenticationToken, query, resultSpec);
    }

    public List<NoteShare> createOrUpdateSharedNotes(String authenticationToken, ShareNoteRequest request) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("createOrUpdateSharedNotes", NoteShare::new, authenticationToken, request);
    }

    public void emailNote(String authenticationToken, NoteEmailParameters parameters) throws ParameterException, NoteSpec, IdentifierException, TException {
        exchange("emailNote", null, true, authenticationToken, parameters);
    }

    public List<UserResult> listLinkedNotebooks(String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("listLinkedNotebooks", UserResult::new, authenticationToken);
    }

    public UserResult createLinkedNotebook(String authenticationToken, UserResult linkedNotebook) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("createLinkedNotebook", UserResult::new, authenticationToken, linkedNotebook);
    }

    public int expungeLinkedNotebook(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return this.<Integer>call("expungeLinkedNotebook", null, authenticationToken, guid);
    }

    public int setNotebookRecipientSettings(String authenticationToken, String notebookGuid, RecipientSettings settings) throws ParameterException, NoteSpec, IdentifierException, TException {
        // The notebook guid comes before the RecipientSettings struct, and the int result is
        // unboxed as in deleteNote.
        return this.<Integer>call("setNotebookRecipientSettings", null, authenticationToken, notebookGuid, settings);
    }

    public ShareRelationships getNotebookShares(String authenticationToken, String notebookGuid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getNotebookShares", ShareRelationships::new, authenticationToken, notebookGuid);
    }

    /** Sends a notebook's share changes (invitations, privilege changes, unshares); returns the ones that failed. */
    public PermissionResult manageNotebookShares(String authenticationToken, PermissionUpdate update) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("manageNotebookShares", PermissionResult::new, authenticationToken, update);
    }

    public void updateNotebookRestrictions(String authenticationToken, String notebookGuid, boolean allUpdatable) throws ParameterException, NoteSpec, IdentifierException, TException {
        // allUpdatable is the last argument, after the notebook guid.
        exchange("updateNotebookRestrictions", null, true, authenticationToken, notebookGuid, allUpdatable);
    }

    public NoteMetadataResult manageNoteShares(String authenticationToken, NoteRequest request) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("manageNoteShares", NoteMetadataResult::new, authenticationToken, request);
    }
}
