/*
 * Wraps the chat changes of a push message as a thrift struct with an optional sync chunk and an
 * optional previous event id. Each field has a setter, a getter and an isSet check. read and write
 * include a field only when it is present, so an empty notification round-trips as an empty
 * struct.
 */
package notification;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import messagestore.MessageSyncChunk;

/**
 * News of the chats in a push message: the changes since the event the device had last
 * (previousEventId), or neither, which only asks for a sync.
 */
public class MessageNotification implements TBase<MessageNotification> {
    private static final TField SYNC_CHUNK_FIELD = new TField("syncChunk", TType.STRUCT, (short) 1);
    private static final TField PREVIOUS_EVENT_ID_FIELD = new TField("previousEventId", TType.I64, (short) 2);

    private MessageSyncChunk syncChunk;
    /**
     * The id is boxed so that its absence is kept; null means no previous event id was sent.
     */
    private Long previousEventId;

    public MessageSyncChunk getSyncChunk() {
        return syncChunk;
    }

    public void setSyncChunk(MessageSyncChunk syncChunk) {
        this.syncChunk = syncChunk;
    }

    public boolean isSetSyncChunk() {
        return syncChunk != null;
    }

    public long getPreviousEventId() {
        // Returns 0 when the id is unset, so here a real id of 0 and a missing id look alike;
        // isSetPreviousEventId is what separates them.
        return previousEventId == null ? 0 : previousEventId;
    }

    public void setPreviousEventId(long previousEventId) {
        this.previousEventId = previousEventId;
    }

    public boolean isSetPreviousEventId() {
        return previousEventId != null;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.STRUCT) {
                // Each field 1 that is read builds a new chunk, which replaces any chunk set
                // earlier and reads its own fields from the same protocol.
                syncChunk = new MessageSyncChunk();
                syncChunk.read(protocol);
            } else if (field.id == 2 && field.type == TType.I64) {
                previousEventId = protocol.readI64();
            } else {
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        if (syncChunk != null) {
            protocol.writeFieldBegin(SYNC_CHUNK_FIELD);
            syncChunk.write(protocol);
        }
        // The id is written as an I64 only when set; a 0 that was set through the setter is still
        // written.
        if (previousEventId != null) {
            protocol.writeFieldBegin(PREVIOUS_EVENT_ID_FIELD);
            protocol.writeI64(previousEventId);
        }
        protocol.writeFieldStop();
    }
}
