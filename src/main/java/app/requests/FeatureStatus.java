/*
 * Holds whether one feature is available and converts it to and from its Thrift form. A separate
 * flag records whether the value was ever set, since the boolean alone cannot tell false from
 * absent.
 */
package app.requests;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** Whether a feature is on for the user. */
public class FeatureStatus implements TBase<FeatureStatus> {
    private static final TField IS_AVAILABLE_FIELD = new TField("isAvailable", TType.BOOL, (short) 1);

    private boolean isAvailable;
    /**
     * Set to true by setIsAvailable or by reading field 1; no method here clears it.
     */
    private boolean isAvailableIsSet;

    public boolean isIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
        this.isAvailableIsSet = true;
    }

    public boolean isSetIsAvailable() {
        return isAvailableIsSet;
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
                    // A field 1 of any type other than bool is skipped, leaving both the value and
                    // the set flag as they were.
                    if (field.type == TType.BOOL) {
                        this.isAvailable = protocol.readBool();
                        this.isAvailableIsSet = true;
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

        // A fresh instance writes only the stop marker. After setIsAvailable(false), it writes a
        // bool field 1 holding false.
        if (isSetIsAvailable()) {
            protocol.writeFieldBegin(IS_AVAILABLE_FIELD);
            protocol.writeBool(isAvailable);
        }
        protocol.writeFieldStop();
    }
}
