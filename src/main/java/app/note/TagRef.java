/*
 * Holds a tag's guid, name, parent guid and update sequence number, and reads and writes them
 * through a Thrift protocol. The three strings count as present when non-null. The int sequence
 * number has its own flag in isSet, which setUpdateSequenceNum and read raise. read fills only the
 * fields it finds with a matching id and type, and write emits only present fields in id order.
 * equals compares each field under those same presence rules.
 */
package app.note;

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
 * A tag: its name, parent tag and update sequence number.
 */
public class TagRef implements TBase<TagRef>, Serializable {
    private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 2);
    private static final TField PARENT_GUID_FIELD_DESC = new TField("parentGuid", TType.STRING, (short) 3);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 4);

    /**
     * The single slot, index 0, is the presence flag for updateSequenceNum, since an int cannot be
     * null.
     */
    private boolean[] isSet = new boolean[1];
    private String guid;
    private String name;
    private String parentGuid;
    private int updateSequenceNum;

    public TagRef() {
    }

    public TagRef(TagRef other) {
        // Clones the flag array so the copy's flag can change on its own. The strings are shared,
        // which is enough because Java strings cannot change.
        this.isSet = other.isSet.clone();
        this.guid = other.guid;
        this.name = other.name;
        this.parentGuid = other.parentGuid;
        this.updateSequenceNum = other.updateSequenceNum;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Passing null clears the guid, making isSetGuid false and leaving field 1 out of write.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return guid != null;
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

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public boolean isSetParentGuid() {
        return parentGuid != null;
    }

    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    /**
     * Raising the flag is what lets write send the value and equals compare it. Assigning the
     * field without the flag would leave it treated as unset.
     */
    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        isSet[0] = true;
    }

    public boolean isSetUpdateSequenceNum() {
        return isSet[0];
    }


    @Override
    public boolean equals(Object that) {
        if (!(that instanceof TagRef)) {
            return false;
        }
        TagRef other = (TagRef) that;
        // Objects.equals treats two nulls as equal, so two tags that both lack a guid match on
        // this field.
        if (!Objects.equals(guid, other.guid)) {
            return false;
        }
        if (!Objects.equals(name, other.name)) {
            return false;
        }
        if (!Objects.equals(parentGuid, other.parentGuid)) {
            return false;
        }
        // Both unset counts as equal here. One tag set to 0 and another unset are not equal, even
        // though both ints read 0.
        if (isSetUpdateSequenceNum() != other.isSetUpdateSequenceNum() || (isSetUpdateSequenceNum() && updateSequenceNum != other.updateSequenceNum)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the raw int even when it is unset. It stays 0 until the flag is raised, so tags
        // that are equal under equals still hash alike.
        return Objects.hash(guid, name, parentGuid, updateSequenceNum);
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Fails with NullPointerException on a null protocol before anything is read.
        Objects.requireNonNull(protocol);
        // Loops until the STOP field. Fields missing from the stream keep their current values.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
            case 1:
                // A known id with an unexpected wire type is skipped, and the field keeps its
                // prior value.
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.guid = protocol.readString();
                break;
            case 2:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.name = protocol.readString();
                break;
            case 3:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.parentGuid = protocol.readString();
                break;
            case 4:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // Sets the value and its flag together, the same pair that setUpdateSequenceNum
                // sets.
                this.updateSequenceNum = protocol.readI32();
                isSet[0] = true;
                break;
            default:
                // Unknown ids are skipped, so extra fields from a sender do not stop parsing.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        // Fields are written in ascending id order, each only when present.
        if (isSetGuid()) {
            protocol.writeFieldBegin(GUID_FIELD_DESC);
            protocol.writeString(guid);
        }
        if (isSetName()) {
            protocol.writeFieldBegin(NAME_FIELD_DESC);
            protocol.writeString(name);
        }
        if (isSetParentGuid()) {
            protocol.writeFieldBegin(PARENT_GUID_FIELD_DESC);
            protocol.writeString(parentGuid);
        }
        if (isSetUpdateSequenceNum()) {
            protocol.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
            protocol.writeI32(updateSequenceNum);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
