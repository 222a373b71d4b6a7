/*
 * Holds one optional value that says whether an item can move into a container, and reads and
 * writes it as Thrift i32 field 1. The enum reference is null while unset. write omits the field
 * in that case. read maps the wire number to a constant through CanMoveToContainer.findByValue.
 */
package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** Whether a note or notebook may be moved into another container, and if not, why. */
public class CanMoveRestrictions implements TBase<CanMoveRestrictions>, Serializable {
    private static final TField CAN_MOVE_TO_CONTAINER_FIELD_DESC = new TField("canMoveToContainer", TType.I32, (short) 1);

    private CanMoveToContainer canMoveToContainer;

    public CanMoveRestrictions() {
    }

    /** A deep copy of other. */
    public CanMoveRestrictions(CanMoveRestrictions other) {
        // Enum constants are single shared instances, so copying the reference is a full copy.
        this.canMoveToContainer = other.canMoveToContainer;
    }

    public CanMoveToContainer getCanMoveToContainer() {
        return this.canMoveToContainer;
    }

    public void setCanMoveToContainer(CanMoveToContainer canMoveToContainer) {
        this.canMoveToContainer = canMoveToContainer;
    }

    public boolean isSetCanMoveToContainer() {
        return this.canMoveToContainer != null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CanMoveRestrictions)) {
            return false;
        }
        CanMoveRestrictions that = (CanMoveRestrictions) obj;
        // Two unset values are equal. One set and one unset are not, and two set values are
        // compared as constants.
        if (isSetCanMoveToContainer() != that.isSetCanMoveToContainer() || isSetCanMoveToContainer() && !(this.canMoveToContainer.equals(that.canMoveToContainer))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, so equal objects always have equal hashes.
        return 0;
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
                    if (field.type == TType.I32) {
                        // A number with no matching constant, such as 4, makes findByValue return
                        // null. The field then reads as unset, and a later write leaves it out.
                        this.canMoveToContainer = CanMoveToContainer.findByValue(protocol.readI32());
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
        if (isSetCanMoveToContainer()) {
            protocol.writeFieldBegin(CAN_MOVE_TO_CONTAINER_FIELD_DESC);
            protocol.writeI32(this.canMoveToContainer.getValue());
        }
        // The stop marker closes the struct even when no field was written.
        protocol.writeFieldStop();
    }
}
