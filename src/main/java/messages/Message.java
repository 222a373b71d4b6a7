/*
 * Moves one chat message, with its list of attachments, through the Thrift wire format. read loops
 * over the fields until STOP and matches each on both id and wire type. For each list element it
 * creates a new Attachment and hands it the same protocol to read from. write mirrors this: it
 * always emits the scalar members, emits the body and the attachment list only when they are
 * non-null, and ends with STOP.
 */
package messages;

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
 * A chat message of a thread: who sent it when, its text and the notes or notebooks it shares.
 * The message store gives it its id and the event id under which it is synced.
 */
public class Message implements TBase<Message> {
    /**
     * These ids and wire types must match the numbers checked in read; for example, sentAt is id 6
     * as an I64 on both sides.
     */
    private static final TField ID_FIELD = new TField("id", TType.I64, (short) 1);
    private static final TField MESSAGE_THREAD_ID_FIELD = new TField("messageThreadId", TType.I64, (short) 2);
    private static final TField SENDER_ID_FIELD = new TField("senderId", TType.I32, (short) 3);
    private static final TField BODY_FIELD = new TField("body", TType.STRING, (short) 4);
    private static final TField ATTACHMENTS_FIELD = new TField("attachments", TType.LIST, (short) 5);
    private static final TField SENT_AT_FIELD = new TField("sentAt", TType.I64, (short) 6);
    private static final TField RESHARE_MESSAGE_FIELD = new TField("reshareMessage", TType.BOOL, (short) 7);
    private static final TField EVENT_ID_FIELD = new TField("eventId", TType.I64, (short) 8);

    private long id;
    private long messageThreadId;
    private int senderId;
    private String body;
    /**
     * Null means no attachments field was read or set, and write then leaves out field 5 entirely,
     * whereas an empty list is written as a list of size 0.
     */
    private List<Attachment> attachments;
    private long sentAt;
    private boolean reshareMessage;
    private long eventId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMessageThreadId() {
        return messageThreadId;
    }

    public void setMessageThreadId(long messageThreadId) {
        this.messageThreadId = messageThreadId;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public long getSentAt() {
        return sentAt;
    }

    public void setSentAt(long sentAt) {
        this.sentAt = sentAt;
    }

    public boolean isReshareMessage() {
        return reshareMessage;
    }

    public void setReshareMessage(boolean reshareMessage) {
        this.reshareMessage = reshareMessage;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Fields absent from the stream keep their earlier values, so reading into a reused
        // instance can carry over an old id or attachment list.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.I64) {
                id = protocol.readI64();
            } else if (field.id == 2 && field.type == TType.I64) {
                messageThreadId = protocol.readI64();
            } else if (field.id == 3 && field.type == TType.I32) {
                senderId = protocol.readI32();
            } else if (field.id == 4 && field.type == TType.STRING) {
                body = protocol.readString();
            } else if (field.id == 5 && field.type == TType.LIST) {
                // The list header gives the element count, and each element is then read in place
                // from the same stream, so the loop must consume exactly list.size structs before
                // the next field header.
                TList list = protocol.readListBegin();
                // A fresh list replaces any earlier one, so if field 5 appears twice only the last
                // occurrence is kept.
                attachments = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    Attachment attachment = new Attachment();
                    attachment.read(protocol);
                    attachments.add(attachment);
                }
            } else if (field.id == 6 && field.type == TType.I64) {
                sentAt = protocol.readI64();
            } else if (field.id == 7 && field.type == TType.BOOL) {
                reshareMessage = protocol.readBool();
            } else if (field.id == 8 && field.type == TType.I64) {
                eventId = protocol.readI64();
            } else {
                // An unknown id, or a known id with another wire type (say id 7 sent as I32), is
                // skipped as a whole value.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // id, thread id, sender, sentAt, the reshare flag and event id are primitives and are
        // always written, 0 or false included, so a reader cannot tell them from unset.
        protocol.writeFieldBegin(ID_FIELD);
        protocol.writeI64(id);
        protocol.writeFieldBegin(MESSAGE_THREAD_ID_FIELD);
        protocol.writeI64(messageThreadId);
        protocol.writeFieldBegin(SENDER_ID_FIELD);
        protocol.writeI32(senderId);
        Attachment.writeString(protocol, BODY_FIELD, body);
        if (attachments != null) {
            protocol.writeFieldBegin(ATTACHMENTS_FIELD);
            // Elements are tagged as STRUCT with the list's current size, and each Attachment then
            // writes its own fields followed by STOP.
            protocol.writeListBegin(new TList(TType.STRUCT, attachments.size()));
            for (Attachment attachment : attachments) {
                attachment.write(protocol);
            }
        }
        protocol.writeFieldBegin(SENT_AT_FIELD);
        protocol.writeI64(sentAt);
        protocol.writeFieldBegin(RESHARE_MESSAGE_FIELD);
        protocol.writeBool(reshareMessage);
        protocol.writeFieldBegin(EVENT_ID_FIELD);
        protocol.writeI64(eventId);
        protocol.writeFieldStop();
    }
}
