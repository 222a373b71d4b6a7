/*
 * Holds the parts of a request to email a note and moves them to and from a Thrift protocol.
 * Callers fill the six fields through setters. Then write emits each non-null field in id order,
 * followed by a stop marker. read does the reverse: it consumes field headers until the stop
 * marker and assigns the fields it recognises. Every field is an object reference, so being set
 * simply means non-null, and the isSet methods are what write consults to decide what to emit. The
 * note is carried as a nested struct that serialises itself through the same protocol.
 */
package app.notestore.client;

import app.note.Note;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/** A note to send by email, to whom and with what words. */
public class NoteEmailParameters implements TBase<NoteEmailParameters> {
    /**
     * Wire descriptors for the six fields. read matches incoming fields by numeric id and type,
     * not by name, so changing an id or type here breaks agreement with any stream written under
     * the old values.
     */
    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);
    private static final TField NOTE_FIELD = new TField("note", TType.STRUCT, (short) 2);
    private static final TField TO_ADDRESSES_FIELD = new TField("toAddresses", TType.LIST, (short) 3);
    private static final TField CC_ADDRESSES_FIELD = new TField("ccAddresses", TType.LIST, (short) 4);
    private static final TField SUBJECT_FIELD = new TField("subject", TType.STRING, (short) 5);
    private static final TField MESSAGE_FIELD = new TField("message", TType.STRING, (short) 6);

    /**
     * Each field is null until set, and null is the only absent state. Setting a field back to
     * null drops it from the next write.
     */
    private String guid;
    private Note note;
    private List<String> toAddresses;
    private List<String> ccAddresses;
    private String subject;
    private String message;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return guid != null;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public boolean isSetNote() {
        return note != null;
    }

    /**
     * Returns the held list itself, so changes the caller makes to it show up in the next write.
     */
    public List<String> getToAddresses() {
        return toAddresses;
    }

    /**
     * Stores the caller's list without copying it. An empty list still counts as set and is
     * written as a zero-length list.
     */
    public void setToAddresses(List<String> toAddresses) {
        this.toAddresses = toAddresses;
    }

    public boolean isSetToAddresses() {
        return toAddresses != null;
    }

    public List<String> getCcAddresses() {
        return ccAddresses;
    }

    public void setCcAddresses(List<String> ccAddresses) {
        this.ccAddresses = ccAddresses;
    }

    public boolean isSetCcAddresses() {
        return ccAddresses != null;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isSetSubject() {
        return subject != null;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSetMessage() {
        return message != null;
    }

    /**
     * Reads field after field until the stop marker. A field with a known id but a different type
     * is skipped, as is any unknown id, so the stream stays aligned for the next header. Fields
     * absent from the stream keep whatever value the object already held, so reading into a reused
     * instance can mix old and new data. A repeated id overwrites the earlier value.
     */
    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.guid = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        // A fresh Note is created and left to consume its own fields from the same
                        // protocol, through its own stop marker, before this loop reads the next
                        // header.
                        this.note = new Note();
                        this.note.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        // The list is sized from the header's count and replaces any earlier list
                        // rather than extending it. For example, a count of 2 reads exactly two
                        // strings.
                        this.toAddresses = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            this.toAddresses.add(protocol.readString());
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        this.ccAddresses = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            this.ccAddresses.add(protocol.readString());
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.subject = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.message = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Emits only set fields, in id order 1 to 6, and always ends with the stop marker that read
     * relies on to leave its loop. For example, with only guid and subject set, the output is
     * field 1, field 5, then stop.
     */
    @Override
    public void write(TProtocol protocol) throws TException {

        if (isSetGuid()) {
            protocol.writeFieldBegin(GUID_FIELD);
            protocol.writeString(guid);
        }
        if (isSetNote()) {
            protocol.writeFieldBegin(NOTE_FIELD);
            note.write(protocol);
        }
        if (isSetToAddresses()) {
            protocol.writeFieldBegin(TO_ADDRESSES_FIELD);
            // The header carries the element type and the count taken from size() before the loop.
            // read uses that count to know how many strings to take, so it must equal the number
            // of strings written after it.
            protocol.writeListBegin(new TList(TType.STRING, toAddresses.size()));
            for (String element : toAddresses) {
                protocol.writeString(element);
            }
        }
        if (isSetCcAddresses()) {
            protocol.writeFieldBegin(CC_ADDRESSES_FIELD);
            protocol.writeListBegin(new TList(TType.STRING, ccAddresses.size()));
            for (String element : ccAddresses) {
                protocol.writeString(element);
            }
        }
        if (isSetSubject()) {
            protocol.writeFieldBegin(SUBJECT_FIELD);
            protocol.writeString(subject);
        }
        if (isSetMessage()) {
            protocol.writeFieldBegin(MESSAGE_FIELD);
            protocol.writeString(message);
        }
        protocol.writeFieldStop();
    }
}
