/*
 * Carries a business's id and name over the Thrift protocol, reading numbered fields until STOP
 * and writing back only the ones that are set.
 */
package types;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** The business a user belongs to. */
public class BusinessUserInfo implements TBase<BusinessUserInfo>, java.io.Serializable {
    private static final TField BUSINESS_ID_FIELD = new TField("businessId", TType.I32, (short) 1);
    private static final TField BUSINESS_NAME_FIELD = new TField("businessName", TType.STRING, (short) 2);

    private int businessId;
    /**
     * True once setBusinessId or read gives an id; write leaves the id out until then.
     */
    private boolean businessIdIsSet;
    /**
     * Null means unset: write omits the name while it is null.
     */
    private String businessName;

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
        this.businessIdIsSet = true;
    }

    public boolean isSetBusinessId() {
        return businessIdIsSet;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Fills this object in place, keeping earlier values for fields the stream lacks.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Wrong-typed known fields and unknown ids are skipped with TProtocolUtil.skip, so one
            // odd field doesn't stop the read.
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        this.businessId = protocol.readI32();
                        this.businessIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.businessName = protocol.readString();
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

        if (isSetBusinessId()) {
            protocol.writeFieldBegin(BUSINESS_ID_FIELD);
            protocol.writeI32(businessId);
        }
        // A name set back to null is not written, so the reader of the stream sees no name at all.
        if (businessName != null) {
            protocol.writeFieldBegin(BUSINESS_NAME_FIELD);
            protocol.writeString(businessName);
        }
        protocol.writeFieldStop();
    }
}
