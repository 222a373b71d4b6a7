/*
 * Holds a resource's raw bytes, a hash of them and a size, and moves all three to and from a
 * Thrift protocol. Presence is tracked two ways. The two byte arrays count as set when non-null,
 * while the int size, which cannot be null, has a flag in __isset_vector that setSize and read
 * raise. read fills fields as it meets them in the stream and write emits only the set ones.
 * equals compares each field under the same presence rules.
 */
package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.Arrays;

/** The bytes of a resource, their MD5 hash and size. */
public class ResourceData implements TBase<ResourceData>, Serializable {
    /**
     * Ids 1 to 3 in these descriptors must match the case labels in read. write tags fields with
     * them and read matches by the number alone.
     */
    private static final TField BODY_HASH_FIELD_DESC = new TField("bodyHash", TType.STRING, (short) 1);
    private static final TField SIZE_FIELD_DESC = new TField("size", TType.I32, (short) 2);
    private static final TField BODY_FIELD_DESC = new TField("body", TType.STRING, (short) 3);

    private byte[] bodyHash;
    private int size;
    private byte[] body;
    /**
     * Slot 0 is the presence flag for size. A size never set and a size set explicitly to 0 hold
     * the same int and differ only in this flag.
     */
    private boolean[] __isset_vector = new boolean[1];

    public ResourceData() {
    }

    /** A deep copy of other. */
    public ResourceData(ResourceData other) {
        // Copies the flags by value, so raising size on the copy leaves the original's flag alone.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        // Clones each array so later writes into the copy's bytes leave other untouched; a null
        // array stays null, keeping the field unset.
        this.bodyHash = other.bodyHash == null ? null : other.bodyHash.clone();
        this.size = other.size;
        this.body = other.body == null ? null : other.body.clone();
    }

    public byte[] getBodyHash() {
        return this.bodyHash;
    }

    /**
     * Stores the caller's array itself, not a copy. Passing null makes isSetBodyHash false, and
     * write then leaves field 1 out.
     */
    public void setBodyHash(byte[] bodyHash) {
        this.bodyHash = bodyHash;
    }

    public boolean isSetBodyHash() {
        return this.bodyHash != null;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
        this.__isset_vector[0] = true;
    }

    public boolean isSetSize() {
        return this.__isset_vector[0];
    }

    public byte[] getBody() {
        return this.body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public boolean isSetBody() {
        return this.body != null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResourceData)) {
            return false;
        }
        ResourceData that = (ResourceData) obj;
        // Arrays.equals compares contents, so two distinct arrays holding the same bytes match.
        // Two objects with no hash are equal on this field.
        if (isSetBodyHash() != that.isSetBodyHash() || isSetBodyHash() && !(Arrays.equals(this.bodyHash, that.bodyHash))) {
            return false;
        }
        // An unset size matches only another unset size, whatever int each one holds.
        if (isSetSize() != that.isSetSize() || isSetSize() && !(this.size == that.size)) {
            return false;
        }
        if (isSetBody() != that.isSetBody() || isSetBody() && !(Arrays.equals(this.body, that.body))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Reads until the STOP field. Any field absent from the stream keeps whatever value this
        // object already held.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    // Field id 1 arriving with a non-string type is skipped rather than read,
                    // leaving bodyHash as it was.
                    if (field.type == TType.STRING) {
                        this.bodyHash = protocol.readBinary();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        this.size = protocol.readI32();
                        this.__isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.body = protocol.readBinary();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Unknown ids are skipped, so a stream carrying extra fields still parses.
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // Fields go out in id order 1, 2, 3, each only when present. size is written only when its
        // flag is raised.
        if (isSetBodyHash()) {
            protocol.writeFieldBegin(BODY_HASH_FIELD_DESC);
            protocol.writeBinary(this.bodyHash);
        }
        if (isSetSize()) {
            protocol.writeFieldBegin(SIZE_FIELD_DESC);
            protocol.writeI32(this.size);
        }
        if (isSetBody()) {
            protocol.writeFieldBegin(BODY_FIELD_DESC);
            protocol.writeBinary(this.body);
        }
        // The stop marker closes the struct; read leaves its loop only on it.
        protocol.writeFieldStop();
    }
}
