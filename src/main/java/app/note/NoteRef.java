/*
 * Holds a user's id, username, e-mail, name, photo URL, photo update time and join time, and reads
 * and writes them as a Thrift struct with field ids 1 to 7. String fields count as present when
 * non-null. The three numeric fields record presence in a flag array, which their setters and read
 * raise. write emits only present fields and ends with a zero byte, the STOP type that ends read's
 * loop, while equals compares presence as well as value for the numeric fields.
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
 * The public profile of a user: id, names, e-mail, photo and when they joined.
 */
public class NoteRef implements TBase<NoteRef>, Serializable {
    /**
     * Each descriptor pairs a member with its wire id and type, and read matches incoming ids
     * against the same numbers 1 to 7, so an id changed here without changing read's cases breaks
     * reading back what write produced.
     */
    private static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short) 1);
    private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 2);
    private static final TField EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short) 3);
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 4);
    private static final TField PHOTO_URL_FIELD_DESC = new TField("photoUrl", TType.STRING, (short) 5);
    private static final TField PHOTO_LAST_UPDATED_FIELD_DESC = new TField("photoLastUpdated", TType.I64, (short) 6);
    private static final TField JOINED_FIELD_DESC = new TField("joined", TType.I64, (short) 7);

    /**
     * Presence flags for the primitive fields, which cannot be null: index 0 is id, 1 is
     * photoLastUpdated, 2 is joined. The setters and read only ever raise a flag and nothing
     * lowers one.
     */
    private boolean[] isSet = new boolean[3];
    private int id;
    private String username;
    private String email;
    private String name;
    private String photoUrl;
    private long photoLastUpdated;
    private long joined;

    public NoteRef() {
    }

    public NoteRef(NoteRef other) {
        // Clones the flag array so that setting a field on the copy does not mark it present on
        // the original; the strings are immutable and are shared as they are.
        this.isSet = other.isSet.clone();
        this.id = other.id;
        this.username = other.username;
        this.email = other.email;
        this.name = other.name;
        this.photoUrl = other.photoUrl;
        this.photoLastUpdated = other.photoLastUpdated;
        this.joined = other.joined;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
        // Marks id present even when it is 0, so write emits field 1; an object whose setId was
        // never called omits it.
        isSet[0] = true;
    }

    public boolean isSetId() {
        return isSet[0];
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSetEmail() {
        return email != null;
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
        isSet[1] = true;
    }

    public boolean isSetPhotoLastUpdated() {
        return isSet[1];
    }

    public long getJoined() {
        return joined;
    }

    public void setJoined(long joined) {
        this.joined = joined;
        isSet[2] = true;
    }

    public boolean isSetJoined() {
        return isSet[2];
    }


    /**
     * Numeric fields match when both are absent, whatever value they hold, or when both are
     * present with equal values; for example, an object after setId(0) and one never given an id
     * differ, although both hold 0. Strings match by value, with null equal to null.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof NoteRef)) {
            return false;
        }
        NoteRef other = (NoteRef) that;
        if (isSetId() != other.isSetId() || (isSetId() && id != other.id)) {
            return false;
        }
        if (!Objects.equals(username, other.username)) {
            return false;
        }
        if (!Objects.equals(email, other.email)) {
            return false;
        }
        if (!Objects.equals(name, other.name)) {
            return false;
        }
        if (!Objects.equals(photoUrl, other.photoUrl)) {
            return false;
        }
        if (isSetPhotoLastUpdated() != other.isSetPhotoLastUpdated() || (isSetPhotoLastUpdated() && photoLastUpdated != other.photoLastUpdated)) {
            return false;
        }
        if (isSetJoined() != other.isSetJoined() || (isSetJoined() && joined != other.joined)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the raw numeric values without their flags; every path that assigns a numeric
        // field also raises its flag, so an absent one still holds 0 and objects that are equal
        // under equals hash alike.
        return Objects.hash(id, username, email, name, photoUrl, photoLastUpdated, joined);
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        // Reads field headers until the STOP type. Fields not in the stream keep whatever value
        // and flag this object already had, so reading into a used object can mix old and new
        // data.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
            case 1:
                // A known id with an unexpected type is skipped whole rather than read, which
                // keeps the stream positioned at the next header and leaves the member as it was.
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.id = protocol.readI32();
                isSet[0] = true;
                break;
            case 2:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.username = protocol.readString();
                break;
            case 3:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.email = protocol.readString();
                break;
            case 4:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.name = protocol.readString();
                break;
            case 5:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.photoUrl = protocol.readString();
                break;
            case 6:
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.photoLastUpdated = protocol.readI64();
                isSet[1] = true;
                break;
            case 7:
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.joined = protocol.readI64();
                isSet[2] = true;
                break;
            // Ids other than 1 to 7 are skipped the same way, so fields this class has no member
            // for do not stop the read.
            default:
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        // Only present fields are written, in id order; a null string or an unflagged number
        // leaves nothing in the output.
        if (isSetId()) {
            protocol.writeFieldBegin(ID_FIELD_DESC);
            protocol.writeI32(id);
        }
        if (isSetUsername()) {
            protocol.writeFieldBegin(USERNAME_FIELD_DESC);
            protocol.writeString(username);
        }
        if (isSetEmail()) {
            protocol.writeFieldBegin(EMAIL_FIELD_DESC);
            protocol.writeString(email);
        }
        if (isSetName()) {
            protocol.writeFieldBegin(NAME_FIELD_DESC);
            protocol.writeString(name);
        }
        if (isSetPhotoUrl()) {
            protocol.writeFieldBegin(PHOTO_URL_FIELD_DESC);
            protocol.writeString(photoUrl);
        }
        if (isSetPhotoLastUpdated()) {
            protocol.writeFieldBegin(PHOTO_LAST_UPDATED_FIELD_DESC);
            protocol.writeI64(photoLastUpdated);
        }
        if (isSetJoined()) {
            protocol.writeFieldBegin(JOINED_FIELD_DESC);
            protocol.writeI64(joined);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
