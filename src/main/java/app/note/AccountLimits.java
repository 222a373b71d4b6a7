/*
 * Holds three optional 64-bit size limits and moves them to and from a Thrift protocol. Each
 * setter stores its value and raises a flag in isSet, and read raises the same flag when it takes
 * a field off the wire. Both write and equals consult those flags, so a field left unset is
 * neither sent nor compared. Writing needs a TBinaryProtocol, because write casts to it for its
 * closing byte.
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
 * The size limits that come with a service level.
 */
public class AccountLimits implements TBase<AccountLimits>, Serializable {
    /**
     * Descriptors written ahead of each value. Their ids 1 to 3 are the ones read switches on, so
     * a changed id must change in both places.
     */
    private static final TField NOTE_SIZE_MAX_FIELD_DESC = new TField("noteSizeMax", TType.I64, (short) 1);
    private static final TField RESOURCE_SIZE_MAX_FIELD_DESC = new TField("resourceSizeMax", TType.I64, (short) 2);
    private static final TField UPLOAD_LIMIT_FIELD_DESC = new TField("uploadLimit", TType.I64, (short) 3);

    /**
     * One presence flag per field, in id order: slot 0 for noteSizeMax, 1 for resourceSizeMax and
     * 2 for uploadLimit. A long has no null to mark absence, so these flags do that job.
     */
    private boolean[] isSet = new boolean[3];
    private long noteSizeMax;
    private long resourceSizeMax;
    private long uploadLimit;

    public AccountLimits() {
    }

    /**
     * Clones the flag array, so later setters on either object leave the other's presence state
     * alone.
     */
    public AccountLimits(AccountLimits other) {
        this.isSet = other.isSet.clone();
        this.noteSizeMax = other.noteSizeMax;
        this.resourceSizeMax = other.resourceSizeMax;
        this.uploadLimit = other.uploadLimit;
    }

    public long getNoteSizeMax() {
        return noteSizeMax;
    }

    public void setNoteSizeMax(long noteSizeMax) {
        this.noteSizeMax = noteSizeMax;
        isSet[0] = true;
    }

    public boolean isSetNoteSizeMax() {
        return isSet[0];
    }

    public long getResourceSizeMax() {
        return resourceSizeMax;
    }

    public void setResourceSizeMax(long resourceSizeMax) {
        this.resourceSizeMax = resourceSizeMax;
        isSet[1] = true;
    }

    public boolean isSetResourceSizeMax() {
        return isSet[1];
    }

    public long getUploadLimit() {
        return uploadLimit;
    }

    public void setUploadLimit(long uploadLimit) {
        this.uploadLimit = uploadLimit;
        isSet[2] = true;
    }

    public boolean isSetUploadLimit() {
        return isSet[2];
    }


    /**
     * Fields match when they are unset on both or set on both with the same value; an unset
     * field's stored value is never looked at. So a limit with uploadLimit set to 0 differs from
     * one where it is unset.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof AccountLimits)) {
            return false;
        }
        AccountLimits other = (AccountLimits) that;
        if (isSetNoteSizeMax() != other.isSetNoteSizeMax() || (isSetNoteSizeMax() && noteSizeMax != other.noteSizeMax)) {
            return false;
        }
        if (isSetResourceSizeMax() != other.isSetResourceSizeMax() || (isSetResourceSizeMax() && resourceSizeMax != other.resourceSizeMax)) {
            return false;
        }
        if (isSetUploadLimit() != other.isSetUploadLimit() || (isSetUploadLimit() && uploadLimit != other.uploadLimit)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes all three values whether set or not. An unset field still holds its default 0,
     * because a value only changes along with its flag, so equal objects still hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(noteSizeMax, resourceSizeMax, uploadLimit);
    }

    /**
     * Reads fields until the STOP marker and matches each by id. An unknown id or a field of an
     * unexpected type is skipped rather than failing. A field missing from the input keeps
     * whatever this object held before.
     */
    @Override
    public void read(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
            case 1:
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.noteSizeMax = protocol.readI64();
                isSet[0] = true;
                break;
            case 2:
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.resourceSizeMax = protocol.readI64();
                isSet[1] = true;
                break;
            case 3:
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.uploadLimit = protocol.readI64();
                isSet[2] = true;
                break;
            default:
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Writes each set field with its descriptor, then a closing zero byte; with any protocol other
     * than TBinaryProtocol the cast throws ClassCastException. For example, with only uploadLimit
     * set to 5, the output is field 3 holding 5 and then the closing byte. Reading that back
     * raises only isSet[2].
     */
    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        if (isSetNoteSizeMax()) {
            protocol.writeFieldBegin(NOTE_SIZE_MAX_FIELD_DESC);
            protocol.writeI64(noteSizeMax);
        }
        if (isSetResourceSizeMax()) {
            protocol.writeFieldBegin(RESOURCE_SIZE_MAX_FIELD_DESC);
            protocol.writeI64(resourceSizeMax);
        }
        if (isSetUploadLimit()) {
            protocol.writeFieldBegin(UPLOAD_LIMIT_FIELD_DESC);
            protocol.writeI64(uploadLimit);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
