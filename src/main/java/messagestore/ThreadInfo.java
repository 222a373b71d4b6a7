/*
 * Holds one chat thread's summary and moves it to and from a Thrift protocol. read fills fields
 * from whatever headers arrive until a stop header, and write emits ids 1 to 6 in order and then a
 * stop. The participant list is the one mutable collection: callers change it through its getter,
 * and read replaces it outright. The id, participants, newest message id and group flag are always
 * written, but the snippet and name only when non-null, so a reader that doesn't receive them
 * keeps its own values.
 */
package messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat thread as all its participants see it: its id, participants (identity ids), name, the
 * newest message's id and a snippet of it.
 */
public class ThreadInfo implements TBase<ThreadInfo> {
    private static final TField ID_FIELD = new TField("id", TType.I64, (short) 1);
    private static final TField PARTICIPANT_IDS_FIELD = new TField("participantIds", TType.LIST, (short) 2);
    private static final TField SNIPPET_FIELD = new TField("snippet", TType.STRING, (short) 3);
    private static final TField MAX_MESSAGE_ID_FIELD = new TField("maxMessageId", TType.I64, (short) 4);
    private static final TField NAME_FIELD = new TField("name", TType.STRING, (short) 5);
    private static final TField GROUP_THREAD_FIELD = new TField("groupThread", TType.BOOL, (short) 6);

    private long id;
    /**
     * Starts empty rather than null so write can always emit the list header; with no setter,
     * callers add ids to the live list the getter returns.
     */
    private List<Long> participantIds = new ArrayList<>();
    private String snippet;
    private long maxMessageId;
    private String name;
    private boolean groupThread;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<Long> getParticipantIds() {
        return participantIds;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public long getMaxMessageId() {
        return maxMessageId;
    }

    public void setMaxMessageId(long maxMessageId) {
        this.maxMessageId = maxMessageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isGroupThread() {
        return groupThread;
    }

    public void setGroupThread(boolean groupThread) {
        this.groupThread = groupThread;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Fields may arrive in any order, and a repeated id keeps the last value read.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.I64) {
                id = protocol.readI64();
            } else if (field.id == 2 && field.type == TType.LIST) {
                TList list = protocol.readListBegin();
                // A new list sized to the header's count replaces the old one, so ids added
                // earlier through the getter are dropped rather than merged.
                participantIds = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    participantIds.add(protocol.readI64());
                }
            } else if (field.id == 3 && field.type == TType.STRING) {
                snippet = protocol.readString();
            } else if (field.id == 4 && field.type == TType.I64) {
                maxMessageId = protocol.readI64();
            } else if (field.id == 5 && field.type == TType.STRING) {
                name = protocol.readString();
            } else if (field.id == 6 && field.type == TType.BOOL) {
                groupThread = protocol.readBool();
            } else {
                // An unknown id, or a known id with an unexpected type, is read past and
                // discarded, so extra fields don't derail the loop.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        protocol.writeFieldBegin(ID_FIELD);
        protocol.writeI64(id);
        protocol.writeFieldBegin(PARTICIPANT_IDS_FIELD);
        // The count comes from size(), matching the ids written next: participants 7 and 9 give a
        // count of 2 followed by 7 and 9, and an empty list gives a count of 0 and no ids.
        protocol.writeListBegin(new TList(TType.I64, participantIds.size()));
        for (long participantId : participantIds) {
            protocol.writeI64(participantId);
        }
        if (snippet != null) {
            protocol.writeFieldBegin(SNIPPET_FIELD);
            protocol.writeString(snippet);
        }
        protocol.writeFieldBegin(MAX_MESSAGE_ID_FIELD);
        protocol.writeI64(maxMessageId);
        if (name != null) {
            protocol.writeFieldBegin(NAME_FIELD);
            protocol.writeString(name);
        }
        protocol.writeFieldBegin(GROUP_THREAD_FIELD);
        protocol.writeBool(groupThread);
        protocol.writeFieldStop();
    }
}
