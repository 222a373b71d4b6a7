/*
 * Holds five numeric note limits (one int, four longs), each paired with a flag in __isset_vector
 * that records whether it was ever assigned, and moves them to and from a Thrift protocol. A
 * setter, or read when it decodes a field of the expected type, stores the value and raises the
 * matching flag, and the isSet methods report those flags. write emits only flagged fields, in id
 * order 1 to 5, then a stop marker, and read consumes fields until it meets that marker. equals
 * treats a set field and an unset one as different even when both hold the same number.
 */
package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** How much a note may hold. */
public class NoteLimits implements TBase<NoteLimits>, Serializable {
    /**
     * Used only by write; each id and type here must match the case label and type check in read,
     * or a written value would be skipped when read back.
     */
    private static final TField NOTE_RESOURCE_COUNT_MAX_FIELD_DESC = new TField("noteResourceCountMax", TType.I32, (short) 1);
    private static final TField UPLOAD_LIMIT_FIELD_DESC = new TField("uploadLimit", TType.I64, (short) 2);
    private static final TField RESOURCE_SIZE_MAX_FIELD_DESC = new TField("resourceSizeMax", TType.I64, (short) 3);
    private static final TField NOTE_SIZE_MAX_FIELD_DESC = new TField("noteSizeMax", TType.I64, (short) 4);
    private static final TField UPLOADED_FIELD_DESC = new TField("uploaded", TType.I64, (short) 5);

    /**
     * Primitives cannot be null, so whether each one was assigned is tracked separately in
     * __isset_vector.
     */
    private int noteResourceCountMax;
    private long uploadLimit;
    private long resourceSizeMax;
    private long noteSizeMax;
    private long uploaded;
    /**
     * Slots by index: 0 noteResourceCountMax, 1 uploadLimit, 2 resourceSizeMax, 3 noteSizeMax, 4
     * uploaded. No method here lowers a slot once raised.
     */
    private boolean[] __isset_vector = new boolean[5];

    /**
     * Starts with every value 0 and every flag false, so write on a fresh instance emits only the
     * stop marker.
     */
    public NoteLimits() {
    }

    /** A deep copy of other. */
    public NoteLimits(NoteLimits other) {
        // Copies the flags into this instance's own array as well as the values, so the copy
        // writes and compares like other, and later setters on either one leave the other's flags
        // alone.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.noteResourceCountMax = other.noteResourceCountMax;
        this.uploadLimit = other.uploadLimit;
        this.resourceSizeMax = other.resourceSizeMax;
        this.noteSizeMax = other.noteSizeMax;
        this.uploaded = other.uploaded;
    }

    public int getNoteResourceCountMax() {
        return this.noteResourceCountMax;
    }

    /**
     * Each setter stores the value and raises its flag; the flag, not a nonzero value, is what
     * makes write emit the field and equals compare it.
     */
    public void setNoteResourceCountMax(int noteResourceCountMax) {
        this.noteResourceCountMax = noteResourceCountMax;
        this.__isset_vector[0] = true;
    }

    public boolean isSetNoteResourceCountMax() {
        return this.__isset_vector[0];
    }

    public long getUploadLimit() {
        return this.uploadLimit;
    }

    public void setUploadLimit(long uploadLimit) {
        this.uploadLimit = uploadLimit;
        this.__isset_vector[1] = true;
    }

    public boolean isSetUploadLimit() {
        return this.__isset_vector[1];
    }

    public long getResourceSizeMax() {
        return this.resourceSizeMax;
    }

    public void setResourceSizeMax(long resourceSizeMax) {
        this.resourceSizeMax = resourceSizeMax;
        this.__isset_vector[2] = true;
    }

    public boolean isSetResourceSizeMax() {
        return this.__isset_vector[2];
    }

    public long getNoteSizeMax() {
        return this.noteSizeMax;
    }

    public void setNoteSizeMax(long noteSizeMax) {
        this.noteSizeMax = noteSizeMax;
        this.__isset_vector[3] = true;
    }

    public boolean isSetNoteSizeMax() {
        return this.__isset_vector[3];
    }

    public long getUploaded() {
        return this.uploaded;
    }

    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
        this.__isset_vector[4] = true;
    }

    public boolean isSetUploaded() {
        return this.__isset_vector[4];
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NoteLimits)) {
            return false;
        }
        NoteLimits that = (NoteLimits) obj;
        // Fields match only if both flags agree and, when set, the values agree: uploadLimit set
        // to 0 on one side and never set on the other gives false, though both fields hold 0.
        if (isSetNoteResourceCountMax() != that.isSetNoteResourceCountMax() || isSetNoteResourceCountMax() && !(this.noteResourceCountMax == that.noteResourceCountMax)) {
            return false;
        }
        if (isSetUploadLimit() != that.isSetUploadLimit() || isSetUploadLimit() && !(this.uploadLimit == that.uploadLimit)) {
            return false;
        }
        if (isSetResourceSizeMax() != that.isSetResourceSizeMax() || isSetResourceSizeMax() && !(this.resourceSizeMax == that.resourceSizeMax)) {
            return false;
        }
        if (isSetNoteSizeMax() != that.isSetNoteSizeMax() || isSetNoteSizeMax() && !(this.noteSizeMax == that.noteSizeMax)) {
            return false;
        }
        if (isSetUploaded() != that.isSetUploaded() || isSetUploaded() && !(this.uploaded == that.uploaded)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Returns one constant for every instance, so objects that equals accepts always hash
        // alike whatever their flags.
        return 0;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Fields absent from the input keep the value and flag they had before the call, so
        // reading into a fresh instance gives a clean result; a repeated id overwrites the earlier
        // value.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        this.noteResourceCountMax = protocol.readI32();
                        this.__isset_vector[0] = true;
                    } else {
                        // A known id arriving with an unexpected wire type is skipped whole and
                        // leaves both the field and its flag unchanged.
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.I64) {
                        this.uploadLimit = protocol.readI64();
                        this.__isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.I64) {
                        this.resourceSizeMax = protocol.readI64();
                        this.__isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.I64) {
                        this.noteSizeMax = protocol.readI64();
                        this.__isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.I64) {
                        this.uploaded = protocol.readI64();
                        this.__isset_vector[4] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Ids outside 1 to 5 are skipped along with their value, so extra fields in
                    // the input do not stop the read.
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // Unset fields are left out entirely rather than written as 0, so a reader sees them as
        // unset.
        if (isSetNoteResourceCountMax()) {
            protocol.writeFieldBegin(NOTE_RESOURCE_COUNT_MAX_FIELD_DESC);
            protocol.writeI32(this.noteResourceCountMax);
        }
        if (isSetUploadLimit()) {
            protocol.writeFieldBegin(UPLOAD_LIMIT_FIELD_DESC);
            protocol.writeI64(this.uploadLimit);
        }
        if (isSetResourceSizeMax()) {
            protocol.writeFieldBegin(RESOURCE_SIZE_MAX_FIELD_DESC);
            protocol.writeI64(this.resourceSizeMax);
        }
        if (isSetNoteSizeMax()) {
            protocol.writeFieldBegin(NOTE_SIZE_MAX_FIELD_DESC);
            protocol.writeI64(this.noteSizeMax);
        }
        if (isSetUploaded()) {
            protocol.writeFieldBegin(UPLOADED_FIELD_DESC);
            protocol.writeI64(this.uploaded);
        }
        // Read relies on this marker to leave its loop.
        protocol.writeFieldStop();
    }
}
