/*
 * Carries one page of chat sync results through the Thrift wire format: four lists of structs
 * alongside two event-id counters. read loops until STOP and fills each list through the generic
 * readList, which creates each element from the supplied constructor and lets the element read
 * itself. write emits both counters, then all four lists through writeList, then STOP.
 */
package messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import messages.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * What changed in a user's chats after an event id, up to chunkHighEventId: threads, messages,
 * participants' identities and thread changes. The store's newest event id is in updateCount; a
 * chunk that does not reach it is followed by another.
 */
public class MessageSyncChunk implements TBase<MessageSyncChunk> {
    /**
     * Ids 1 and 2 are I64 counters and ids 3 to 6 are lists of structs; read checks these same
     * numbers.
     */
    private static final TField CHUNK_HIGH_EVENT_ID_FIELD = new TField("chunkHighEventId", TType.I64, (short) 1);
    private static final TField UPDATE_COUNT_FIELD = new TField("updateCount", TType.I64, (short) 2);
    private static final TField THREADS_FIELD = new TField("threads", TType.LIST, (short) 3);
    private static final TField MESSAGES_FIELD = new TField("messages", TType.LIST, (short) 4);
    private static final TField IDENTITIES_FIELD = new TField("identities", TType.LIST, (short) 5);
    private static final TField THREAD_CHANGES_FIELD = new TField("threadChanges", TType.LIST, (short) 6);

    private long chunkHighEventId;
    private long updateCount;
    /**
     * The lists start empty, and read only ever replaces them with freshly built lists, so none of
     * them is ever null; there are no setters for them.
     */
    private List<MessageThread> threads = new ArrayList<>();
    private List<Message> messages = new ArrayList<>();
    private List<Identity> identities = new ArrayList<>();
    private List<ThreadChange> threadChanges = new ArrayList<>();

    public long getChunkHighEventId() {
        return chunkHighEventId;
    }

    public void setChunkHighEventId(long chunkHighEventId) {
        this.chunkHighEventId = chunkHighEventId;
    }

    public long getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(long updateCount) {
        this.updateCount = updateCount;
    }

    /**
     * Returns the live list, not a copy, so elements a caller adds here are later emitted by
     * write.
     */
    public List<MessageThread> getThreads() {
        return threads;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public List<Identity> getIdentities() {
        return identities;
    }

    public List<ThreadChange> getThreadChanges() {
        return threadChanges;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // A field missing from the stream leaves its list as it was, so a newly made chunk reports
        // an empty list for it.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.I64) {
                chunkHighEventId = protocol.readI64();
            } else if (field.id == 2 && field.type == TType.I64) {
                updateCount = protocol.readI64();
            } else if (field.id == 3 && field.type == TType.LIST) {
                threads = readList(protocol, MessageThread::new);
            } else if (field.id == 4 && field.type == TType.LIST) {
                messages = readList(protocol, Message::new);
            } else if (field.id == 5 && field.type == TType.LIST) {
                identities = readList(protocol, Identity::new);
            } else if (field.id == 6 && field.type == TType.LIST) {
                threadChanges = readList(protocol, ThreadChange::new);
            } else {
                // An unknown id, or a list id arriving with another type, is skipped whole so that
                // the next field header is read in place.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Reads the list header, then exactly list.size elements in sequence from the stream; for
     * example, a header of size 3 yields three instances from newElement, each reading its own
     * struct.
     */
    private static <T extends TBase<?>> List<T> readList(TProtocol protocol, Supplier<T> newElement) throws TException {
        TList list = protocol.readListBegin();
        List<T> elements = new ArrayList<>(list.size);
        for (int i = 0; i < list.size; i++) {
            T element = newElement.get();
            element.read(protocol);
            elements.add(element);
        }
        return elements;
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        protocol.writeFieldBegin(CHUNK_HIGH_EVENT_ID_FIELD);
        protocol.writeI64(chunkHighEventId);
        protocol.writeFieldBegin(UPDATE_COUNT_FIELD);
        protocol.writeI64(updateCount);
        // Every list is written, even an empty one, which goes out as a size-0 list of STRUCT, so
        // all six fields appear in each written chunk.
        writeList(protocol, THREADS_FIELD, threads);
        writeList(protocol, MESSAGES_FIELD, messages);
        writeList(protocol, IDENTITIES_FIELD, identities);
        writeList(protocol, THREAD_CHANGES_FIELD, threadChanges);
        protocol.writeFieldStop();
    }

    private static void writeList(TProtocol protocol, TField field, List<? extends TBase<?>> elements) throws TException {
        protocol.writeFieldBegin(field);
        protocol.writeListBegin(new TList(TType.STRUCT, elements.size()));
        for (TBase<?> element : elements) {
            element.write(protocol);
        }
    }
}
