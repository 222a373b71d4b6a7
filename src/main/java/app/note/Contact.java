/*
 * Represents a contact as a name, an id, a ContactType, a photo URL and a photo timestamp, and
 * reads and writes these as a Thrift struct with field ids 1 to 5. The reference fields count as
 * unset while null. The one primitive field, photoLastUpdated, keeps its set state in a one-slot
 * flag array, because a long cannot be null. The setter, read and the copy constructor all keep
 * that flag in step with the value, and equals and write consult it.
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
 * A way to reach a person: an id of a given contact type, a name and a photo.
 */
public class Contact implements TBase<Contact>, Serializable {
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 1);
    private static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short) 2);
    private static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short) 3);
    private static final TField PHOTO_URL_FIELD_DESC = new TField("photoUrl", TType.STRING, (short) 4);
    private static final TField PHOTO_LAST_UPDATED_FIELD_DESC = new TField("photoLastUpdated", TType.I64, (short) 5);

    /**
     * Slot 0 records whether photoLastUpdated was given. A value of 0 is a valid timestamp, so the
     * number alone cannot show whether it was set.
     */
    private boolean[] isSet = new boolean[1];
    private String name;
    private String id;
    private ContactType type;
    private String photoUrl;
    private long photoLastUpdated;

    public Contact() {
    }

    public Contact(Contact other) {
        // The flag array is cloned so that setting the timestamp on the copy does not also mark
        // the original as set.
        this.isSet = other.isSet.clone();
        this.name = other.name;
        this.id = other.id;
        this.type = other.type;
        this.photoUrl = other.photoUrl;
        this.photoLastUpdated = other.photoLastUpdated;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSetId() {
        return id != null;
    }

    public ContactType getType() {
        return type;
    }

    public void setType(ContactType type) {
        this.type = type;
    }

    public boolean isSetType() {
        return type != null;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isSetPhotoUrl() {
        return photoUrl != null;
    }

    public long getPhotoLastUpdated() {
        return photoLastUpdated;
    }

    public void setPhotoLastUpdated(long photoLastUpdated) {
        this.photoLastUpdated = photoLastUpdated;
        // Any value, including 0, marks the field as set.
        isSet[0] = true;
    }

    public boolean isSetPhotoLastUpdated() {
        return isSet[0];
    }


    @Override
    public boolean equals(Object that) {
        if (!(that instanceof Contact)) {
            return false;
        }
        Contact other = (Contact) that;
        if (!Objects.equals(name, other.name)) {
            return false;
        }
        if (!Objects.equals(id, other.id)) {
            return false;
        }
        if (!Objects.equals(type, other.type)) {
            return false;
        }
        if (!Objects.equals(photoUrl, other.photoUrl)) {
            return false;
        }
        // Timestamps are compared only when both sides have the flag, so two contacts without a
        // timestamp match here.
        if (isSetPhotoLastUpdated() != other.isSetPhotoLastUpdated() || (isSetPhotoLastUpdated() && photoLastUpdated != other.photoLastUpdated)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // type contributes the enum constant's own hashCode, which is identity-based in Java, so
        // hashes can differ between JVM runs.
        return Objects.hash(name, id, type, photoUrl, photoLastUpdated);
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        while (true) {
            // Each pass reads one field header, and the stop type ends the struct.
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
            case 1:
                if (field.type != TType.STRING) {
                    // A known id with an unexpected wire type is skipped as a whole value and
                    // leaves the field unchanged. Cases 2 to 5 follow the same pattern.
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.name = protocol.readString();
                break;
            case 2:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.id = protocol.readString();
                break;
            case 3:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // ContactType defines numbers 1 to 6, so a value such as 7 maps to null and the
                // type reads as unset.
                this.type = ContactType.findByValue(protocol.readI32());
                break;
            case 4:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.photoUrl = protocol.readString();
                break;
            case 5:
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.photoLastUpdated = protocol.readI64();
                // A decoded timestamp is flagged the same way the setter flags it, so a decoded 0
                // still counts as set and is written back.
                isSet[0] = true;
                break;
            default:
                // Ids outside 1 to 5 are skipped whole so that later fields still parse.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        // Fields go out in id order from 1 to 5, each only when set. A contact with nothing set
        // writes only the stop byte.
        if (isSetName()) {
            protocol.writeFieldBegin(NAME_FIELD_DESC);
            protocol.writeString(name);
        }
        if (isSetId()) {
            protocol.writeFieldBegin(ID_FIELD_DESC);
            protocol.writeString(id);
        }
        if (isSetType()) {
            protocol.writeFieldBegin(TYPE_FIELD_DESC);
            // The enum is sent as its getValue number, for example EMAIL as 4.
            protocol.writeI32(type.getValue());
        }
        if (isSetPhotoUrl()) {
            protocol.writeFieldBegin(PHOTO_URL_FIELD_DESC);
            protocol.writeString(photoUrl);
        }
        if (isSetPhotoLastUpdated()) {
            protocol.writeFieldBegin(PHOTO_LAST_UPDATED_FIELD_DESC);
            protocol.writeI64(photoLastUpdated);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
