/*
 * Holds one notebook share, its id, owner and recipient ids, notebook guid, email, username, name
 * and global id, and moves it over the Thrift protocol. The three numeric fields record whether
 * they were given in the isSet array; the five strings count as set when not null. equals, write
 * and the copy constructor all go by these set rules, and read hands ids it doesn't know to the
 * readField hook that a subclass can override.
 */
package types;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.Objects;

/**
 * One share of a notebook with a recipient.
 */
public class SharedNotebook implements TBase<SharedNotebook>, Serializable {
    /**
     * Descriptors for write, numbered 1 to 8; read matches the same numbers in its switch, so a
     * change to one must be made in both.
     */
    private static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short) 1);
    private static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short) 2);
    private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 3);
    private static final TField EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short) 4);
    private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 5);
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 6);
    private static final TField GLOBAL_ID_FIELD_DESC = new TField("globalId", TType.STRING, (short) 7);
    private static final TField RECIPIENT_USER_ID_FIELD_DESC = new TField("recipientUserId", TType.I32, (short) 8);

    /**
     * Index 0 is id, 1 is userId and 2 is recipientUserId; each is turned on by its setter or by
     * read, and nothing here turns it off.
     */
    private boolean[] isSet = new boolean[3];
    private long id;
    private int userId;
    private String notebookGuid;
    private String email;
    private String username;
    private String name;
    private String globalId;
    private int recipientUserId;

    public SharedNotebook() {
    }

    /**
     * Copies every field; the set flags are cloned so the copy's setters don't change the source's
     * array, while the strings are shared.
     */
    public SharedNotebook(SharedNotebook other) {
        this.isSet = other.isSet.clone();
        this.id = other.id;
        this.userId = other.userId;
        this.notebookGuid = other.notebookGuid;
        this.email = other.email;
        this.username = other.username;
        this.name = other.name;
        this.globalId = other.globalId;
        this.recipientUserId = other.recipientUserId;
    }

    public long getId() {
        return id;
    }

    /**
     * Marks the id as given, so write sends it and equals compares it.
     */
    public void setId(long id) {
        this.id = id;
        isSet[0] = true;
    }

    public boolean isSetId() {
        return isSet[0];
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
        isSet[1] = true;
    }

    public boolean isSetUserId() {
        return isSet[1];
    }

    public String getNotebookGuid() {
        return notebookGuid;
    }

    /**
     * Passing null clears the guid, since isSetNotebookGuid only tests for null; the other string
     * setters work the same way.
     */
    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public boolean isSetNotebookGuid() {
        return notebookGuid != null;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSetEmail() {
        return email != null;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSetUsername() {
        return username != null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSetName() {
        return name != null;
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public boolean isSetGlobalId() {
        return globalId != null;
    }

    public int getRecipientUserId() {
        return recipientUserId;
    }

    public void setRecipientUserId(int recipientUserId) {
        this.recipientUserId = recipientUserId;
        isSet[2] = true;
    }

    public boolean isSetRecipientUserId() {
        return isSet[2];
    }


    /**
     * Two shares are equal when each numeric field is either unset in both or set in both with the
     * same value, and each string matches, null matching null. A share whose id was set to 0
     * differs from one whose id was never set, though getId gives 0 for both.
     */
    @Override
    public boolean equals(Object that) {
        // Any object that is not a SharedNotebook, null included, is unequal.
        if (!(that instanceof SharedNotebook)) {
            return false;
        }
        SharedNotebook other = (SharedNotebook) that;
        if (isSetId() != other.isSetId() || (isSetId() && id != other.id)) {
            return false;
        }
        if (isSetUserId() != other.isSetUserId() || (isSetUserId() && userId != other.userId)) {
            return false;
        }
        if (!Objects.equals(notebookGuid, other.notebookGuid)) {
            return false;
        }
        if (!Objects.equals(email, other.email)) {
            return false;
        }
        if (!Objects.equals(username, other.username)) {
            return false;
        }
        if (!Objects.equals(name, other.name)) {
            return false;
        }
        if (!Objects.equals(globalId, other.globalId)) {
            return false;
        }
        if (isSetRecipientUserId() != other.isSetRecipientUserId() || (isSetRecipientUserId() && recipientUserId != other.recipientUserId)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes all eight values whether set or not; a numeric field only leaves 0 through its setter
     * or read, which also sets its flag, so equal shares give equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, userId, notebookGuid, email, username, name, globalId, recipientUserId);
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // A null protocol fails here with NullPointerException before anything is read.
        Objects.requireNonNull(protocol);
        // Loops field by field until STOP, filling this object in place; fields missing from the
        // stream keep their earlier values.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
            case 1:
                // A known id with the wrong wire type is skipped, leaving the field and its flag
                // as they were.
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.id = protocol.readI64();
                // Flagged as setId does, so an id that was read is written back by write.
                isSet[0] = true;
                break;
            case 2:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.userId = protocol.readI32();
                isSet[1] = true;
                break;
            case 3:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.notebookGuid = protocol.readString();
                break;
            case 4:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.email = protocol.readString();
                break;
            case 5:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.username = protocol.readString();
                break;
            case 6:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.name = protocol.readString();
                break;
            case 7:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.globalId = protocol.readString();
                break;
            case 8:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.recipientUserId = protocol.readI32();
                isSet[2] = true;
                break;
            default:
                // Ids outside 1 to 8 go to readField, so a subclass can take its own fields while
                // this class skips them.
                readField(protocol, field);
            }
        }
    }

    /** A field that a subclass adds, read by it; skipped here. */
    protected void readField(TProtocol protocol, TField field) throws TException {
        // skip reads past the field's whole value, nested structures included, so the next
        // readFieldBegin starts at a field header.
        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        // Fields go out in id order and only when set, so a share with nothing set writes no
        // fields.
        if (isSetId()) {
            protocol.writeFieldBegin(ID_FIELD_DESC);
            protocol.writeI64(id);
        }
        if (isSetUserId()) {
            protocol.writeFieldBegin(USER_ID_FIELD_DESC);
            protocol.writeI32(userId);
        }
        if (isSetNotebookGuid()) {
            protocol.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
            protocol.writeString(notebookGuid);
        }
        if (isSetEmail()) {
            protocol.writeFieldBegin(EMAIL_FIELD_DESC);
            protocol.writeString(email);
        }
        if (isSetUsername()) {
            protocol.writeFieldBegin(USERNAME_FIELD_DESC);
            protocol.writeString(username);
        }
        if (isSetName()) {
            protocol.writeFieldBegin(NAME_FIELD_DESC);
            protocol.writeString(name);
        }
        if (isSetGlobalId()) {
            protocol.writeFieldBegin(GLOBAL_ID_FIELD_DESC);
            protocol.writeString(globalId);
        }
        // recipientUserId goes out only after setRecipientUserId or a read of field 8, even when
        // its value is 0.
        if (isSetRecipientUserId()) {
            protocol.writeFieldBegin(RECIPIENT_USER_ID_FIELD_DESC);
            protocol.writeI32(recipientUserId);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
