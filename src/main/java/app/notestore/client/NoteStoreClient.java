package app.notestore.client;

import app.api.AuthenticationResult;
import app.note.Contact;
import app.note.Note;
import app.note.NoteList;
import app.note.NoteShare;
import app.note.Resource2;
import app.note.TagRef;
import app.note.UserResult;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import java.nio.charset.StandardCharsets;
import types.RecipientSettings;
import types.SharedNotebook;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Client of the note store. A call's arguments go out as fields 1..n; the reply carries the
 * result as field 0, or the service's refusal as field 1 (ParameterException), 2 (NoteSpec) or
 * 3 (IdentifierException). Calls on one instance must not overlap.
 */
public class NoteStoreClient implements TServiceClient {
    protected TProtocol inputProtocol_;
    protected TProtocol outputProtocol_;
    protected int seqid_;

    public NoteStoreClient(TProtocol iprot, TProtocol oprot) {
        inputProtocol_ = iprot;
        outputProtocol_ = oprot;
    }

    @Override
    public TProtocol getInputProtocol() {
        return inputProtocol_;
    }

    @Override
    public TProtocol getOutputProtocol() {
        return outputProtocol_;
    }

    public ResultPayload getSyncState(String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getSyncState", ResultPayload::new, authenticationToken);
    }

    public SyncChunk getFilteredSyncChunk(String authenticationToken, int afterUSN, int maxEntries, SyncChunkFilter filter)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getFilteredSyncChunk", SyncChunk::new, authenticationToken, afterUSN, maxEntries, filter);
    }

    public Note getNote(String authenticationToken, String guid, boolean withContent, boolean withResourcesData,
                        boolean withResourcesRecognition, boolean withResourcesAlternateData)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getNote", Note::new, authenticationToken, guid, withContent, withResourcesData,
                withResourcesRecognition, withResourcesAlternateData);
    }

    public Note createNote(String authenticationToken, Note note) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("createNote", Note::new, authenticationToken, note);
    }

    public Note updateNote(String authenticationToken, Note note) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("updateNote", Note::new, authenticationToken, note);
    }

    public int deleteNote(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return this.<Integer>call("deleteNote", null, authenticationToken, guid);
    }

    public int expungeNote(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return this.<Integer>call("expungeNote", null, authenticationToken, guid);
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
        return call("getDefaultNotebook", NoteList::new, authenticationToken);
    }

    public NoteList getUserNotebook(String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getUserNotebook", NoteList::new, authenticationToken);
    }

    public List<NoteList> listNotebooks(String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, TException {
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
        return call("authenticateToSharedNote", AuthenticationResult::new, guid, noteKey, authenticationToken);
    }

    public AuthenticationResult authenticateToSharedNotebook(String shareKeyOrGlobalId, String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("authenticateToSharedNotebook", AuthenticationResult::new, shareKeyOrGlobalId, authenticationToken);
    }

    public SharedNotebook getSharedNotebookByAuth(String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getSharedNotebookByAuth", SharedNotebook::new, authenticationToken);
    }

    public SharedNoteInfo getNoteShares(String authenticationToken, String noteGuid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getNoteShares", SharedNoteInfo::new, authenticationToken, noteGuid);
    }

    public NoteList getPublicNotebook(int userId, String publicUri) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getPublicNotebook", NoteList::new, userId, publicUri);
    }

    public Note copyNote(String authenticationToken, String noteGuid, String toNotebookGuid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("copyNote", Note::new, authenticationToken, noteGuid, toNotebookGuid);
    }

    public Note createNoteForCOS(String authenticationToken, Note note) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("createNoteForCOS", Note::new, authenticationToken, note);
    }

    public UsnMatchResult updateNoteIfUsnMatches(String authenticationToken, Note note) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("updateNoteIfUsnMatches", UsnMatchResult::new, authenticationToken, note);
    }

    public int expungeNotes(String authenticationToken, List<String> noteGuids) throws ParameterException, NoteSpec, IdentifierException, TException {
        return this.<Integer>call("expungeNotes", null, authenticationToken, noteGuids);
    }

    public int expungeInactiveNotes(String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, TException {
        return this.<Integer>call("expungeInactiveNotes", null, authenticationToken);
    }

    public int expungeTag(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return this.<Integer>call("expungeTag", null, authenticationToken, guid);
    }

    public NotesResult findNotes(String authenticationToken, NoteFilter filter, int offset, int maxNotes) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("findNotes", NotesResult::new, authenticationToken, filter, offset, maxNotes);
    }

    public NotesMetadataResult findNotesMetadata(String authenticationToken, NoteFilter filter, int offset, int maxNotes,
            NotesMetadataResultSpec spec) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("findNotesMetadata", NotesMetadataResult::new, authenticationToken, filter, offset, maxNotes, spec);
    }

    public NoteCounts findNoteCounts(String authenticationToken, NoteFilter filter, boolean withTrash) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("findNoteCounts", NoteCounts::new, authenticationToken, filter, withTrash);
    }

    public SuggestionResult findSearchSuggestions(String authenticationToken, SuggestionQuery query, SuggestionResultSpec spec) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("findSearchSuggestions", SuggestionResult::new, authenticationToken, query, spec);
    }

    public List<Contact> findContacts(String authenticationToken, ContactQuery query) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("findContacts", Contact::new, authenticationToken, query);
    }

    public Resource2 getResource(String authenticationToken, String noteGuid, byte[] contentHash, boolean withData,
            boolean withRecognition, boolean withAlternateData) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getResourceByHash", Resource2::new, authenticationToken, noteGuid, contentHash, withData, withRecognition, withAlternateData);
    }

    public byte[] getResourceRecognition(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return this.<String>call("getResourceRecognition", null, authenticationToken, guid).getBytes(StandardCharsets.UTF_8);
    }

    public String getResourceSearchText(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getResourceSearchText", null, authenticationToken, guid);
    }

    public ResultPayload getSyncStateWithMetrics(String authenticationToken, SyncStateOptions clientMetrics) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getSyncStateWithMetrics", ResultPayload::new, authenticationToken, clientMetrics);
    }

    public String shareNote(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("shareNote", null, authenticationToken, guid);
    }

    public void stopSharingNote(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        exchange("stopSharingNote", null, true, authenticationToken, guid);
    }

    public void stopSharingNoteWithRecipients(String authenticationToken, String guid) throws ParameterException, NoteSpec, IdentifierException, TException {
        exchange("stopSharingNoteWithRecipients", null, true, authenticationToken, guid);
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
        return this.<Integer>call("setNotebookRecipientSettings", null, authenticationToken, notebookGuid, settings);
    }

    private <T> T call(String method, Supplier<? extends TBase<?>> newResult, Object... args)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        return exchange(method, newResult, false, args);
    }

    /**
     * Sends one call and reads its reply. A struct result (or the elements of a list result) is
     * read through newResult; any other result type needs none. A void call has no result.
     */
    @SuppressWarnings("unchecked")
    private <T> T exchange(String method, Supplier<? extends TBase<?>> newResult, boolean voidCall, Object... args)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        outputProtocol_.writeMessageBegin(new TMessage(method, TMessageType.CALL, ++seqid_));
        for (short id = 1; id <= args.length; id++) {
            if (args[id - 1] != null) {
                writeArg(id, args[id - 1]);
            }
        }
        outputProtocol_.writeFieldStop();
        outputProtocol_.writeMessageEnd();
        outputProtocol_.getTransport().flush();

        TMessage msg = inputProtocol_.readMessageBegin();
        if (msg.type == TMessageType.EXCEPTION) {
            TApplicationException x = TApplicationException.read(inputProtocol_);
            inputProtocol_.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqid_) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, method + " failed: out of sequence response");
        }
        Object success = null;
        Exception refusal = null;
        while (true) {
            TField field = inputProtocol_.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 0) {
                success = readValue(field.type, newResult);
            } else if (field.id >= 1 && field.id <= 3 && field.type == TType.STRUCT) {
                TBase<?> exception = field.id == 1 ? new ParameterException()
                        : field.id == 2 ? new NoteSpec() : new IdentifierException();
                exception.read(inputProtocol_);
                refusal = (Exception) exception;
            } else {
                TProtocolUtil.skip(inputProtocol_, field.type, Integer.MAX_VALUE);
            }
        }
        inputProtocol_.readMessageEnd();
        if (success != null) {
            return (T) success;
        }
        if (refusal instanceof ParameterException) {
            throw (ParameterException) refusal;
        } else if (refusal instanceof NoteSpec) {
            throw (NoteSpec) refusal;
        } else if (refusal instanceof IdentifierException) {
            throw (IdentifierException) refusal;
        } else if (voidCall) {
            return null;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, method + " failed: unknown result");
    }

    private Object readValue(byte type, Supplier<? extends TBase<?>> newResult) throws TException {
        switch (type) {
            case TType.BOOL:
                return inputProtocol_.readBool();
            case TType.I32:
                return inputProtocol_.readI32();
            case TType.I64:
                return inputProtocol_.readI64();
            case TType.STRING:
                return inputProtocol_.readString();
            case TType.LIST: {
                TList list = inputProtocol_.readListBegin();
                List<Object> elements = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    elements.add(readValue(list.elemType, newResult));
                }
                return elements;
            }
            case TType.STRUCT: {
                TBase<?> struct = newResult.get();
                struct.read(inputProtocol_);
                return struct;
            }
            default:
                TProtocolUtil.skip(inputProtocol_, type, Integer.MAX_VALUE);
                return null;
        }
    }

    private void writeArg(short id, Object arg) throws TException {
        if (arg instanceof String) {
            outputProtocol_.writeFieldBegin(new TField("", TType.STRING, id));
            outputProtocol_.writeString((String) arg);
        } else if (arg instanceof byte[]) {
            outputProtocol_.writeFieldBegin(new TField("", TType.STRING, id));
            outputProtocol_.writeBinary((byte[]) arg);
        } else if (arg instanceof Boolean) {
            outputProtocol_.writeFieldBegin(new TField("", TType.BOOL, id));
            outputProtocol_.writeBool((Boolean) arg);
        } else if (arg instanceof Integer) {
            outputProtocol_.writeFieldBegin(new TField("", TType.I32, id));
            outputProtocol_.writeI32((Integer) arg);
        } else if (arg instanceof Long) {
            outputProtocol_.writeFieldBegin(new TField("", TType.I64, id));
            outputProtocol_.writeI64((Long) arg);
        } else if (arg instanceof List) {
            List<?> list = (List<?>) arg;
            outputProtocol_.writeFieldBegin(new TField("", TType.LIST, id));
            outputProtocol_.writeListBegin(new TList(TType.STRING, list.size()));
            for (Object element : list) {
                outputProtocol_.writeString((String) element);
            }
        } else {
            outputProtocol_.writeFieldBegin(new TField("", TType.STRUCT, id));
            ((TBase<?>) arg).write(outputProtocol_);
        }
    }
}
