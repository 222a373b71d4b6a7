/*
 * Stand-in for the app's server (see StandInServer): the note store. Every change takes the next
 * update sequence number of its account; sync state and sync chunks answer from what was uploaded.
 * A business member's linked notebooks are the business's notebooks (each shared under its notebook
 * guid as global id): authenticateToSharedNotebook gives a token of the business for one of them,
 * which getSharedNotebookByAuth names.
 */
package server;

import app.note.Note;
import app.note.NoteList;
import app.api.AuthenticationResult;
import app.note.Resource;
import app.note.TagRef;
import app.note.UserIdentity;
import app.note.UserResult;
import app.notestore.client.ShareRelationships;
import app.notestore.client.NoteFilter;
import app.notestore.client.NoteInfo;
import app.notestore.client.NotesMetadataResult;
import app.notestore.client.NotesMetadataResultSpec;
import app.notestore.client.ResultPayload;
import app.notestore.client.SuggestionQuery;
import app.notestore.client.SuggestionResult;
import app.notestore.client.SyncChunk;
import app.notestore.client.SyncChunkFilter;
import app.notestore.client.TypeAheadSuggestion;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import notestore.Invitation;
import notestore.MembershipInfo;
import notestore.PermissionResult;
import notestore.PermissionUpdate;
import types.SharedNotebook;

public final class NoteStore extends ThriftEndpoint {
    private final StandInServer server;
    /** The business notebook guid that each shared-notebook token was given for. */
    private final Map<String, String> sharedNotebookTokens = new ConcurrentHashMap<>();

    NoteStore(StandInServer server) {
        this.server = server;
    }

    @Override
    protected Map<Integer, Supplier<? extends TBase<?>>> argumentTypes(String method) {
        switch (method) {
            case "createNote":
            case "updateNote":
                return Map.of(2, Note::new);
            case "createNotebook":
            case "updateNotebook":
                return Map.of(2, NoteList::new);
            case "createTag":
            case "updateTag":
                return Map.of(2, TagRef::new);
            case "getFilteredSyncChunk":
                return Map.of(4, SyncChunkFilter::new);
            case "manageNotebookShares":
                return Map.of(2, PermissionUpdate::new);
            case "findNotesMetadata":
                return Map.of(2, NoteFilter::new, 5, NotesMetadataResultSpec::new);
            case "findSearchSuggestions":
                return Map.of(2, SuggestionQuery::new);
            case "createNoteForCOS":
                return Map.of(2, Note::new);
            case "getNotebookShares":
            case "updateNotebookRestrictions":
            case "copyNote":
            case "expungeNotes":
            case "expungeInactiveNotes":
            case "expungeTag":
            case "shareNote":
            case "stopSharingNote":
            case "listLinkedNotebooks":
            case "authenticateToSharedNotebook":
            case "getSharedNotebookByAuth":
            case "getSyncState":
            case "getNote":
            case "getNotebook":
            case "getDefaultNotebook":
            case "getUserNotebook":
            case "listNotebooks":
            case "getTag":
            case "deleteNote":
            case "expungeNote":
                return Collections.emptyMap();
            default:
                return null;
        }
    }

    @Override
    protected Object call(String method, Args args)
            throws TException, ParameterException, NoteSpec, IdentifierException {
        if ("authenticateToSharedNotebook".equals(method)) {
            return authenticateToSharedNotebook(args.str(1), args.str(2));
        }
        UserAccount account = server.accountForToken(args.str(1));
        if (account == null) {
            throw UserStore.refusal("authenticationToken");
        }
        synchronized (account) {
            switch (method) {
                case "getSyncState":
                    return syncState(account);
                case "getFilteredSyncChunk":
                    return syncChunk(account, args.i32(2), args.i32(3), args.get(4));
                case "findNotesMetadata":
                    return findNotes(account, args.get(2), args.i32(3), args.i32(4));
                case "findSearchSuggestions":
                    return suggestions(account, args.get(2));
                case "createNote":
                    return createNote(account, args.get(2));
                case "updateNote":
                    return updateNote(account, args.get(2));
                case "getNote":
                    // Only the content and resource-body flags (arguments 3 and 4) are honoured.
                    // Any recognition or alternate data stored with a resource comes back whatever
                    // the call asks. The real getNote takes separate flags for those and leaves
                    // them out unless asked.
                    return withoutData(find(account.notes, args.str(2), "Note.guid"), args.bool(3), args.bool(4));
                case "deleteNote": {
                    Note note = find(account.notes, args.str(2), "Note.guid");
                    note.setActive(false);
                    note.setDeleted(System.currentTimeMillis());
                    note.setUpdateSequenceNum(++account.updateCount);
                    return account.updateCount;
                }
                case "expungeNote":
                    find(account.notes, args.str(2), "Note.guid");
                    account.notes.remove(args.str(2));
                    account.expungedNotes.put(args.str(2), ++account.updateCount);
                    return account.updateCount;
                case "createNotebook":
                    return createNotebook(account, args.get(2));
                case "updateNotebook": {
                    NoteList notebook = args.get(2);
                    // The app sends no shares: the notebook keeps its own.
                    notebook.setSharedNotebooks(find(account.notebooks, notebook.getGuid(), "Notebook.guid").getSharedNotebooks());
                    notebook.setUpdateSequenceNum(++account.updateCount);
                    notebook.setServiceUpdated(System.currentTimeMillis());
                    account.notebooks.put(notebook.getGuid(), notebook);
                    return account.updateCount;
                }
                case "getNotebook":
                    return find(account.notebooks, args.str(2), "Notebook.guid");
                case "getDefaultNotebook":
                // One user holds no business here: the user's notebook is the default one.
                case "getUserNotebook":
                    return defaultNotebook(account);
                case "listNotebooks":
                    return new ArrayList<>(account.notebooks.values());
                case "createTag": {
                    // Tags get no name check either, unlike the real service, which rejects a
                    // duplicate tag name with a data-conflict error.
                    TagRef tag = args.get(2);
                    tag.setGuid(UUID.randomUUID().toString());
                    tag.setUpdateSequenceNum(++account.updateCount);
                    account.tags.put(tag.getGuid(), tag);
                    return tag;
                }
                case "updateTag": {
                    TagRef tag = args.get(2);
                    find(account.tags, tag.getGuid(), "Tag.guid");
                    tag.setUpdateSequenceNum(++account.updateCount);
                    account.tags.put(tag.getGuid(), tag);
                    return account.updateCount;
                }
                case "getTag":
                    return find(account.tags, args.str(2), "Tag.guid");
                case "createNoteForCOS":
                    return createNote(account, args.get(2));
                case "copyNote": {
                    Note copy = new Note(find(account.notes, args.str(2), "Note.guid"));
                    copy.setNotebookGuid(find(account.notebooks, args.str(3), "Notebook.guid").getGuid());
                    copy.setGuid(UUID.randomUUID().toString());
                    store(account, copy);
                    return withoutData(copy, false, false);
                }
                case "expungeNotes":
                    for (Object guid : args.<List<Object>>get(2)) {
                        expunge(account, new String((byte[]) guid, StandardCharsets.UTF_8));
                    }
                    return account.updateCount;
                case "expungeInactiveNotes":
                    for (Note note : new ArrayList<>(account.notes.values())) {
                        if (!note.isActive()) {
                            expunge(account, note.getGuid());
                        }
                    }
                    return account.updateCount;
                case "expungeTag":
                    find(account.tags, args.str(2), "Tag.guid");
                    account.tags.remove(args.str(2));
                    account.expungedTags.put(args.str(2), ++account.updateCount);
                    return account.updateCount;
                case "shareNote": {
                    find(account.notes, args.str(2), "Note.guid");
                    return account.shareKeys.computeIfAbsent(args.str(2), guid -> UUID.randomUUID().toString());
                }
                case "stopSharingNote":
                    find(account.notes, args.str(2), "Note.guid");
                    account.shareKeys.remove(args.str(2));
                    return null;
                case "listLinkedNotebooks":
                    return linkedNotebooks(account);
                case "getSharedNotebookByAuth": {
                    SharedNotebook shared = new SharedNotebook();
                    shared.setNotebookGuid(find(account.notebooks, sharedNotebookTokens.get(args.str(1)), "SharedNotebook.id").getGuid());
                    shared.setGlobalId(shared.getNotebookGuid());
                    return shared;
                }
                case "getNotebookShares":
                    return shares(account, args.str(2));
                case "manageNotebookShares":
                    return manageShares(account, args.get(2));
                case "updateNotebookRestrictions":
                    find(account.notebooks, args.str(2), "Notebook.guid");
                    return null;
                default:
                    throw new TApplicationException(TApplicationException.UNKNOWN_METHOD, method);
            }
        }
    }

    /** The notebooks of the account's business, each as the account's linked notebook; none outside a business. */
    private List<UserResult> linkedNotebooks(UserAccount member) {
        List<UserResult> linked = new ArrayList<>();
        UserAccount business = server.businessOf(member);
        if (business == null) {
            return linked;
        }
        String prefix = server.url() + "/shard/" + StandInServer.SHARD + "/";
        synchronized (business) {
            for (NoteList notebook : business.notebooks.values()) {
                UserResult link = new UserResult();
                link.setGuid(UUID.nameUUIDFromBytes((member.id + "/" + notebook.getGuid()).getBytes(StandardCharsets.UTF_8)).toString());
                link.setShareName(notebook.getName());
                link.setUsername(business.username);
                link.setShardId(StandInServer.SHARD);
                link.setSharedNotebookGlobalId(notebook.getGuid());
                link.setUpdateSequenceNum(notebook.getUpdateSequenceNum());
                link.setNoteStoreUrl(prefix + "notestore");
                link.setWebApiUrlPrefix(prefix);
                link.setStack(notebook.getStack());
                link.setBusinessId(business.id);
                linked.add(link);
            }
        }
        return linked;
    }

    /** A session in the business notebook of this global id, for a member of its business. */
    private AuthenticationResult authenticateToSharedNotebook(String globalId, String token) throws ParameterException, IdentifierException {
        UserAccount member = server.accountForToken(token);
        if (member == null) {
            throw UserStore.refusal("authenticationToken");
        }
        UserAccount business = server.businessOf(member);
        if (business == null || !business.notebooks.containsKey(globalId)) {
            throw new IdentifierException("SharedNotebook.id", globalId);
        }
        String prefix = server.url() + "/shard/" + StandInServer.SHARD + "/";
        AuthenticationResult result = new AuthenticationResult();
        long now = System.currentTimeMillis();
        result.setCurrentTime(now);
        result.setExpiration(now + UserStore.SESSION_LENGTH);
        result.setAuthenticationToken(server.newToken(business));
        result.setNoteStoreUrl(prefix + "notestore");
        result.setWebApiUrlPrefix(prefix);
        sharedNotebookTokens.put(result.getAuthenticationToken(), globalId);
        return result;
    }

    /** Stores a new note in the account, as a client's createNote would; returns it with its guid and number. */
    public Note createNote(UserAccount account, Note note) throws ParameterException {
        synchronized (account) {
            if (note.getTitle() == null || note.getContent() == null) {
                ParameterException e = new ParameterException(errors.ErrorCode.BAD_DATA_FORMAT);
                e.setParameter(note.getTitle() == null ? "Note.title" : "Note.content");
                throw e;
            }
            // In this stub, a notebook guid that names no notebook silently falls back to the
            // default notebook. The real note store uses the default notebook only when the guid
            // is unset; for an unknown guid it answers with a not-found error.
            if (note.getNotebookGuid() == null || !account.notebooks.containsKey(note.getNotebookGuid())) {
                note.setNotebookGuid(defaultNotebook(account).getGuid());
            }
            long now = System.currentTimeMillis();
            note.setGuid(UUID.randomUUID().toString());
            if (!note.isSetCreated()) {
                note.setCreated(now);
            }
            if (!note.isSetUpdated()) {
                note.setUpdated(now);
            }
            note.setActive(true);
            store(account, note);
            return withoutData(note, false, false);
        }
    }

    private Note updateNote(UserAccount account, Note note) throws IdentifierException {
        find(account.notes, note.getGuid(), "Note.guid");
        if (!note.isSetUpdated()) {
            note.setUpdated(System.currentTimeMillis());
        }
        store(account, note);
        return withoutData(note, false, false);
    }

    private void store(UserAccount account, Note note) {
        note.setUpdateSequenceNum(++account.updateCount);
        if (note.getContent() != null) {
            byte[] content = note.getContent().getBytes(StandardCharsets.UTF_8);
            note.setContentLength(content.length);
            note.setContentHash(md5(content));
        }
        if (note.getResources() != null) {
            for (Resource resource : note.getResources()) {
                if (resource.getGuid() == null) {
                    resource.setGuid(UUID.randomUUID().toString());
                }
                resource.setNoteGuid(note.getGuid());
                resource.setUpdateSequenceNum(account.updateCount);
            }
        }
        account.notes.put(note.getGuid(), note);
        account.noteVersions.computeIfAbsent(note.getGuid(), guid -> new ArrayList<>()).add(new long[]{note.getUpdateSequenceNum(), note.getUpdated()});
    }

    private void expunge(UserAccount account, String guid) throws IdentifierException {
        find(account.notes, guid, "Note.guid");
        account.notes.remove(guid);
        account.expungedNotes.put(guid, ++account.updateCount);
    }

    /**
     * Nothing here checks the name, so two notebooks may share one. The real service refuses a
     * notebook whose name is already taken with a data-conflict error.
     */
    private NoteList createNotebook(UserAccount account, NoteList notebook) {
        long now = System.currentTimeMillis();
        notebook.setGuid(UUID.randomUUID().toString());
        notebook.setUpdateSequenceNum(++account.updateCount);
        notebook.setServiceCreated(now);
        notebook.setServiceUpdated(now);
        if (account.notebooks.isEmpty()) {
            notebook.setDefaultNotebook(true);
        }
        account.notebooks.put(notebook.getGuid(), notebook);
        return notebook;
    }

    private NoteList defaultNotebook(UserAccount account) {
        for (NoteList notebook : account.notebooks.values()) {
            if (notebook.isDefaultNotebook()) {
                return notebook;
            }
        }
        NoteList notebook = new NoteList();
        notebook.setName(account.username + "'s notebook");
        return createNotebook(account, notebook);
    }

    /** The active notes whose title or content holds every word of the filter, latest change first, one page of them. */
    private NotesMetadataResult findNotes(UserAccount account, NoteFilter filter, int offset, int maxNotes) {
        List<String> words = new ArrayList<>();
        List<Note> found = matching(account, filter, words);
        // Results are always sorted by update time, newest first. The filter's order and ascending
        // fields are ignored, unlike the real service, which sorts as the filter asks. Words are
        // matched as plain lowercase substrings of title plus content, without the real search
        // grammar.
        found.sort((a, b) -> Long.compare(b.getUpdated(), a.getUpdated()));
        List<NoteInfo> page = new ArrayList<>();
        // The result spec (argument 5) is parsed but never read. Each entry carries only its guid
        // and update number. The real service fills just the fields the spec asks for, such as
        // title, created time or notebook guid.
        for (Note note : found.subList(Math.min(offset, found.size()), Math.min(offset + maxNotes, found.size()))) {
            NoteInfo info = new NoteInfo();
            info.setGuid(note.getGuid());
            info.setUpdateSequenceNum(note.getUpdateSequenceNum());
            page.add(info);
        }
        NotesMetadataResult result = new NotesMetadataResult();
        result.setTotalNotes(found.size());
        result.setNotes(page);
        result.setSearchedWords(words);
        return result;
    }

    /**
     * The active notes of the filter's notebook (any when unset) whose title or content holds every
     * word of the filter; words gets those words.
     */
    private static List<Note> matching(UserAccount account, NoteFilter filter, List<String> words) {
        for (String word : String.valueOf(filter.getWords()).toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty() && !"null".equals(word)) {
                words.add(word);
            }
        }
        List<Note> found = new ArrayList<>();
        for (Note note : account.notes.values()) {
            String text = (note.getTitle() + " " + note.getContent()).toLowerCase(Locale.ROOT);
            if (note.isActive() && (filter.getNotebookGuid() == null || filter.getNotebookGuid().equals(note.getNotebookGuid()))
                    && words.stream().allMatch(text::contains)) {
                found.add(note);
            }
        }
        return found;
    }

    /** The titles and words of the notes the query's filter finds that start with its prefix, ignoring case, each once. */
    private static SuggestionResult suggestions(UserAccount account, SuggestionQuery query) {
        String prefix = String.valueOf(query.getPrefix()).toLowerCase(Locale.ROOT);
        Set<String> texts = new LinkedHashSet<>();
        for (Note note : matching(account, query.getFilter() == null ? new NoteFilter() : query.getFilter(), new ArrayList<>())) {
            String title = Objects.toString(note.getTitle(), "");
            List<String> candidates = new ArrayList<>(List.of(title));
            candidates.addAll(List.of((title + " " + Objects.toString(note.getContent(), "")).replaceAll("<[^>]*>", " ").split("[^\\p{L}\\p{N}']+")));
            for (String candidate : candidates) {
                if (candidate.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    texts.add(candidate);
                }
            }
        }
        List<TypeAheadSuggestion> suggestions = new ArrayList<>();
        for (String text : texts) {
            TypeAheadSuggestion suggestion = new TypeAheadSuggestion();
            suggestion.setSuggestionText(text);
            suggestions.add(suggestion);
        }
        SuggestionResult result = new SuggestionResult();
        result.setTypeAheadSuggestions(suggestions);
        return result;
    }

    private ResultPayload syncState(UserAccount account) {
        ResultPayload state = new ResultPayload();
        state.setCurrentTime(System.currentTimeMillis());
        // This is fixed at 0 in the stub, so clients are never told to redo a full sync. The real
        // service reports the time before which a client's last sync must be followed by a full
        // one.
        state.setFullSyncBefore(0);
        state.setUpdateCount(account.updateCount);
        long uploaded = 0;
        for (Note note : account.notes.values()) {
            uploaded += note.getContentLength();
            if (note.getResources() != null) {
                for (Resource resource : note.getResources()) {
                    uploaded += resource.getData() == null ? 0 : resource.getData().getSize();
                }
            }
        }
        state.setUploaded(uploaded);
        return state;
    }

    /**
     * The items changed after afterUsn, lowest number first, at most maxEntries of them; notes come
     * without content and resource bodies, which getNote hands out.
     */
    private SyncChunk syncChunk(UserAccount account, int afterUsn, int maxEntries, SyncChunkFilter filter) {
        TreeMap<Integer, Runnable> byUsn = new TreeMap<>();
        SyncChunk chunk = new SyncChunk();
        boolean all = filter == null;
        if (all || filter.isIncludeNotes()) {
            for (Note note : account.notes.values()) {
                byUsn.put(note.getUpdateSequenceNum(), () -> chunk.addToNotes(withoutData(note, false, false)));
            }
        }
        if (all || filter.isIncludeNotebooks()) {
            for (NoteList notebook : account.notebooks.values()) {
                byUsn.put(notebook.getUpdateSequenceNum(), () -> chunk.addToNotebooks(notebook));
            }
        }
        if (all || filter.isIncludeTags()) {
            for (TagRef tag : account.tags.values()) {
                byUsn.put(tag.getUpdateSequenceNum(), () -> chunk.addToTags(tag));
            }
        }
        if (all || filter.isIncludeExpunged()) {
            account.expungedNotes.forEach((guid, usn) -> byUsn.put(usn, () -> chunk.addToExpungedNotes(guid)));
            account.expungedNotebooks.forEach((guid, usn) -> byUsn.put(usn, () -> chunk.addToExpungedNotebooks(guid)));
            account.expungedTags.forEach((guid, usn) -> byUsn.put(usn, () -> chunk.addToExpungedTags(guid)));
        }
        int count = 0;
        for (Map.Entry<Integer, Runnable> entry : byUsn.tailMap(afterUsn, false).entrySet()) {
            if (count++ == maxEntries) {
                break;
            }
            entry.getValue().run();
            chunk.setChunkHighUSN(entry.getKey());
        }
        chunk.setCurrentTime(System.currentTimeMillis());
        chunk.setUpdateCount(account.updateCount);
        return chunk;
    }

    private ShareRelationships shares(UserAccount account, String notebookGuid) throws IdentifierException {
        find(account.notebooks, notebookGuid, "Notebook.guid");
        return account.notebookShares.computeIfAbsent(notebookGuid, guid -> {
            ShareRelationships shares = new ShareRelationships();
            shares.setInvitations(new ArrayList<>());
            shares.setMemberships(new ArrayList<>());
            return shares;
        });
    }

    /**
     * Applies a notebook's share changes: an unshared identity loses its invitation (and, for a user
     * id, its membership); an invitation replaces the one to the same identity; a membership the
     * one of the same user.
     */
    private PermissionResult manageShares(UserAccount account, PermissionUpdate update) throws IdentifierException {
        ShareRelationships shares = shares(account, update.getNotebookGuid());
        if (update.getUnshares() != null) {
            for (UserIdentity gone : update.getUnshares()) {
                shares.getInvitations().removeIf(invitation -> sameIdentity(invitation.getRecipientUserIdentity(), gone));
                shares.getMemberships().removeIf(member -> gone.getType() == app.api.IdentityType.EVERNOTE_USERID
                        && member.getRecipientUserId() == gone.getLongIdentifier());
            }
        }
        if (update.getInvitationsToCreateOrUpdate() != null) {
            for (Invitation invitation : update.getInvitationsToCreateOrUpdate()) {
                shares.getInvitations().removeIf(old -> sameIdentity(old.getRecipientUserIdentity(), invitation.getRecipientUserIdentity()));
                shares.getInvitations().add(invitation);
            }
        }
        if (update.getMembershipsToUpdate() != null) {
            for (MembershipInfo membership : update.getMembershipsToUpdate()) {
                shares.getMemberships().removeIf(old -> old.getRecipientUserId() == membership.getRecipientUserId());
                shares.getMemberships().add(membership);
            }
        }
        // The notebook lists its shares, one for each invitation and membership, and goes to the next sync.
        List<SharedNotebook> shared = new ArrayList<>();
        for (int i = 0; i < shares.getInvitations().size() + shares.getMemberships().size(); i++) {
            SharedNotebook share = new SharedNotebook();
            share.setId(i + 1);
            share.setNotebookGuid(update.getNotebookGuid());
            shared.add(share);
        }
        NoteList notebook = account.notebooks.get(update.getNotebookGuid());
        notebook.setSharedNotebooks(shared);
        notebook.setUpdateSequenceNum(++account.updateCount);
        return new PermissionResult();
    }

    private static boolean sameIdentity(UserIdentity one, UserIdentity other) {
        return one != null && other != null && one.getType() == other.getType()
                && Objects.equals(one.getStringIdentifier(), other.getStringIdentifier())
                && one.getLongIdentifier() == other.getLongIdentifier();
    }

    private static Note withoutData(Note stored, boolean withContent, boolean withResourcesData) {
        Note note = new Note(stored);
        if (!withContent) {
            note.setContent(null);
        }
        if (!withResourcesData && note.getResources() != null) {
            for (Resource resource : note.getResources()) {
                if (resource.getData() != null) {
                    resource.getData().setBody(null);
                }
            }
        }
        return note;
    }

    private static <T> T find(Map<String, T> items, String guid, String identifier) throws IdentifierException {
        T item = guid == null ? null : items.get(guid);
        if (item == null) {
            throw new IdentifierException(identifier, guid);
        }
        return item;
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
