package messagestore;

import app.note.Contact;
import com.evernote.thrift.TException;
import com.evernote.thrift.ThriftClient;
import com.evernote.thrift.protocol.TProtocol;

import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import messages.Message;

import java.util.List;

/**
 * Client of the message store, where the work-chat threads are kept. As with the note store, the
 * reply carries the service's refusal as field 1 (ParameterException), 2 (NoteSpec) or 3
 * (IdentifierException).
 */
public class MessageStoreClient extends ThriftClient {

    public MessageStoreClient(TProtocol inputProtocol, TProtocol outputProtocol) {
        super(inputProtocol, outputProtocol);
    }

    public void renameThread(String authenticationToken, long threadId, String threadName)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        exchange("renameThread", null, true, authenticationToken, threadId, threadName);
    }

    /** What changed in the user's chats after afterEventId, at most maxEntries items. */
    public MessageSyncChunk getMessageSyncChunk(String authenticationToken, long afterEventId, int maxEntries)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("getMessageSyncChunk", MessageSyncChunk::new, authenticationToken, afterEventId, maxEntries);
    }

    /**
     * Sends a message to its thread, or, when it names none, to a new thread with the recipients;
     * returns the message as stored, with its id and thread id.
     */
    public Message sendMessage(String authenticationToken, Message message, List<Contact> recipients)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        return call("sendMessage", Message::new, authenticationToken, message, recipients);
    }

    /** The user has read the thread up to this message. */
    public void updateReadStatus(String authenticationToken, long threadId, long messageId)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        exchange("updateReadStatus", null, true, authenticationToken, threadId, messageId);
    }

    /** The user blocks, or unblocks, the identity's messages. */
    public void updateBlockStatus(String authenticationToken, long identityId, boolean blocked)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        exchange("updateBlockStatus", null, true, authenticationToken, identityId, blocked);
    }

    /** Removes these identities from the thread. */
    public void updateParticipants(String authenticationToken, Long threadId, List<Long> identityIdsToRemove)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        exchange("updateParticipants", null, true, authenticationToken, threadId, identityIdsToRemove);
    }
}
