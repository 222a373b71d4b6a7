/*
 * Describes a request to share one note, either with a list of contacts or with a thread id, at a
 * given privilege, and carries it over a Thrift protocol. String, list and enum fields are absent
 * when null. The thread id, a long, has its own flag. The privilege travels as an I32: read turns
 * the number into NotePrivilege with findByValue, and write turns it back with getValue. read
 * fills only the ids and types it expects and skips everything else. write sends the present
 * fields in id order, then a stop.
 */
package app.notestore.client;

import app.note.Contact;
import app.note.NotePrivilege;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/** Shares a note with contacts or with the members of a chat thread. */
public class ShareNoteRequest implements TBase<ShareNoteRequest> {
    private static final TField NOTE_GUID_FIELD = new TField("noteGuid", TType.STRING, (short) 1);
    private static final TField RECIPIENT_CONTACTS_FIELD = new TField("recipientContacts", TType.LIST, (short) 2);
    /**
     * Sent as I32 because the enum is written as its number, not by name.
     */
    private static final TField PRIVILEGE_FIELD = new TField("privilege", TType.I32, (short) 3);
    private static final TField RECIPIENT_THREAD_ID_FIELD = new TField("recipientThreadId", TType.I64, (short) 4);

    private String noteGuid;
    private List<Contact> recipientContacts;
    private NotePrivilege privilege;
    private long recipientThreadId;
    /**
     * The only flag in this class. The other three fields use null for absence.
     */
    private boolean recipientThreadIdIsSet;

    public String getNoteGuid() {
        return noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean isSetNoteGuid() {
        return noteGuid != null;
    }

    public List<Contact> getRecipientContacts() {
        return recipientContacts;
    }

    public void setRecipientContacts(List<Contact> recipientContacts) {
        this.recipientContacts = recipientContacts;
    }

    public boolean isSetRecipientContacts() {
        return recipientContacts != null;
    }

    public NotePrivilege getPrivilege() {
        return privilege;
    }

    public void setPrivilege(NotePrivilege privilege) {
        this.privilege = privilege;
    }

    public boolean isSetPrivilege() {
        return privilege != null;
    }

    public long getRecipientThreadId() {
        // Returns 0 when unset; use isSetRecipientThreadId to tell the two apart.
        return recipientThreadId;
    }

    public void setRecipientThreadId(long recipientThreadId) {
        this.recipientThreadId = recipientThreadId;
        this.recipientThreadIdIsSet = true;
    }

    public boolean isSetRecipientThreadId() {
        return recipientThreadIdIsSet;
    }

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
                        this.noteGuid = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        // The list is presized from the header count, and each Contact reads its
                        // own struct in order. An empty list is stored as empty, not null.
                        this.recipientContacts = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Contact element = new Contact();
                            element.read(protocol);
                            this.recipientContacts.add(element);
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        // Whatever findByValue returns is stored as is. A null result leaves
                        // isSetPrivilege false, and write then leaves field 3 out.
                        this.privilege = NotePrivilege.findByValue(protocol.readI32());
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.I64) {
                        this.recipientThreadId = protocol.readI64();
                        // The flag is set only when field 4 arrives as I64; any other type is
                        // skipped below and both stay unchanged.
                        this.recipientThreadIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {

        if (isSetNoteGuid()) {
            protocol.writeFieldBegin(NOTE_GUID_FIELD);
            protocol.writeString(noteGuid);
        }
        if (isSetRecipientContacts()) {
            protocol.writeFieldBegin(RECIPIENT_CONTACTS_FIELD);
            // The list header declares STRUCT elements and takes its size from the list itself, so
            // the count always matches the contacts written after it.
            protocol.writeListBegin(new TList(TType.STRUCT, recipientContacts.size()));
            for (Contact element : recipientContacts) {
                element.write(protocol);
            }
        }
        if (isSetPrivilege()) {
            protocol.writeFieldBegin(PRIVILEGE_FIELD);
            // getValue gives the number that findByValue maps back in read, so the value survives
            // a round trip.
            protocol.writeI32(privilege.getValue());
        }
        // A thread id of 0 is still written once set, since the flag, not the value, decides.
        if (isSetRecipientThreadId()) {
            protocol.writeFieldBegin(RECIPIENT_THREAD_ID_FIELD);
            protocol.writeI64(recipientThreadId);
        }
        protocol.writeFieldStop();
    }
}
