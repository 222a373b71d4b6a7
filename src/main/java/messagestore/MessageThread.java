/*
 * Moves one user's view of a chat thread through the Thrift wire format: a nested ThreadInfo plus
 * three I64 counters. read loops until STOP, hands field 1 to a new ThreadInfo to read for itself,
 * and assigns the counters by id and type. write emits the nested thread only when it is present,
 * then the counters, then STOP.
 */
package messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A chat thread as one user has it: the thread, how far the user read it, and the event id under
 * which this state was synced.
 */
public class MessageThread implements TBase<MessageThread> {
    /**
     * These ids must agree with the numbers tested in read.
     */
    private static final TField MESSAGE_THREAD_FIELD = new TField("messageThread", TType.STRUCT, (short) 1);
    private static final TField LAST_READ_MESSAGE_ID_FIELD = new TField("lastReadMessageId", TType.I64, (short) 2);
    private static final TField MAX_DELETED_MESSAGE_ID_FIELD = new TField("maxDeletedMessageId", TType.I64, (short) 3);
    private static final TField EVENT_ID_FIELD = new TField("eventId", TType.I64, (short) 4);

    /**
     * The only nullable member: it is null when field 1 was absent, which isSetMessageThread
     * reports and write honours by leaving the field out.
     */
    private ThreadInfo messageThread;
    private long lastReadMessageId;
    private long maxDeletedMessageId;
    private long eventId;

    public ThreadInfo getMessageThread() {
        return messageThread;
    }

    public void setMessageThread(ThreadInfo messageThread) {
        this.messageThread = messageThread;
    }

    public boolean isSetMessageThread() {
        return messageThread != null;
    }

    public long getLastReadMessageId() {
        return lastReadMessageId;
    }

    public void setLastReadMessageId(long lastReadMessageId) {
        this.lastReadMessageId = lastReadMessageId;
    }

    public long getMaxDeletedMessageId() {
        return maxDeletedMessageId;
    }

    public void setMaxDeletedMessageId(long maxDeletedMessageId) {
        this.maxDeletedMessageId = maxDeletedMessageId;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Fields not in the stream keep their earlier values, so a reused instance may carry an
        // old lastReadMessageId.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.STRUCT) {
                // A new ThreadInfo is created for each occurrence, so if field 1 appears twice
                // only the last one is kept.
                messageThread = new ThreadInfo();
                messageThread.read(protocol);
            } else if (field.id == 2 && field.type == TType.I64) {
                lastReadMessageId = protocol.readI64();
            } else if (field.id == 3 && field.type == TType.I64) {
                maxDeletedMessageId = protocol.readI64();
            } else if (field.id == 4 && field.type == TType.I64) {
                eventId = protocol.readI64();
            } else {
                // Unknown ids and mismatched types, such as id 2 sent as I32, are skipped whole.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        if (messageThread != null) {
            protocol.writeFieldBegin(MESSAGE_THREAD_FIELD);
            messageThread.write(protocol);
        }
        // The three counters are primitives and are always written, 0 included.
        protocol.writeFieldBegin(LAST_READ_MESSAGE_ID_FIELD);
        protocol.writeI64(lastReadMessageId);
        protocol.writeFieldBegin(MAX_DELETED_MESSAGE_ID_FIELD);
        protocol.writeI64(maxDeletedMessageId);
        protocol.writeFieldBegin(EVENT_ID_FIELD);
        protocol.writeI64(eventId);
        protocol.writeFieldStop();
    }
}
