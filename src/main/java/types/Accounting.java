/*
 * Carries a user's business id, purchase flags and upload limits over the Thrift protocol. read
 * fills the fields from a stream of numbered fields until a STOP field, and write sends them back
 * under the same numbers. Only the business id tracks whether it was set; the three purchase flags
 * and both upload values are always written, as false or 0 when never given.
 */
package types;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A user's business and billing: the business the user belongs to, the tiers the user may buy, and
 * the bytes the user may upload in the billing cycle with the time (ms) that cycle ends.
 */
public class Accounting implements TBase<Accounting>, java.io.Serializable {
    private static final TField BUSINESS_ID_FIELD = new TField("businessId", TType.I32, (short) 1);
    /**
     * Entry i describes canPurchase[i] and carries field id i + 2, so write can walk both arrays
     * together; their order must stay Plus, Premium, Pro.
     */
    private static final TField[] CAN_PURCHASE_FIELDS = {new TField("canPurchasePlus", TType.BOOL, (short) 2),
            new TField("canPurchasePremium", TType.BOOL, (short) 3), new TField("canPurchasePro", TType.BOOL, (short) 4)};
    private static final TField UPLOAD_LIMIT_FIELD = new TField("uploadLimit", TType.I64, (short) 5);
    private static final TField UPLOAD_LIMIT_END_FIELD = new TField("uploadLimitEnd", TType.I64, (short) 6);

    private int businessId;
    /**
     * Set by setBusinessId or by reading field 1; write sends the business id only while it is
     * true, so an unset id is left out rather than sent as 0.
     */
    private boolean businessIdIsSet;
    /** Whether the user may buy Plus, Premium and Pro, in that order. */
    private final boolean[] canPurchase = new boolean[3];
    private long uploadLimit;
    private long uploadLimitEnd;

    public boolean canPurchasePlus() {
        return canPurchase[0];
    }

    public boolean canPurchasePremium() {
        return canPurchase[1];
    }

    public boolean canPurchasePro() {
        return canPurchase[2];
    }

    public void setCanPurchase(boolean plus, boolean premium, boolean pro) {
        canPurchase[0] = plus;
        canPurchase[1] = premium;
        canPurchase[2] = pro;
    }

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

    public long getUploadLimit() {
        return uploadLimit;
    }

    public void setUploadLimit(long uploadLimit) {
        this.uploadLimit = uploadLimit;
    }

    public long getUploadLimitEnd() {
        return uploadLimitEnd;
    }

    public void setUploadLimitEnd(long uploadLimitEnd) {
        this.uploadLimitEnd = uploadLimitEnd;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Reads into this object without clearing it first, so fields absent from the stream keep
        // their earlier values.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // A known id with an unexpected wire type is skipped like an unknown one, so the
            // stream stays aligned on the next field.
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
                case 3:
                case 4:
                    if (field.type == TType.BOOL) {
                        // Ids 2, 3 and 4 map to indexes 0, 1 and 2: a field with id 3 sets the
                        // Premium flag.
                        canPurchase[field.id - 2] = protocol.readBool();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                case 6:
                    if (field.type == TType.I64) {
                        long value = protocol.readI64();
                        // Ids 5 and 6 share the I64 check; the id then picks the target: 5 is the
                        // limit, 6 the time its cycle ends.
                        if (field.id == 5) {
                            uploadLimit = value;
                        } else {
                            uploadLimitEnd = value;
                        }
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

        // Only the business id can be left out; the loop below and the two upload fields are
        // written every time.
        if (isSetBusinessId()) {
            protocol.writeFieldBegin(BUSINESS_ID_FIELD);
            protocol.writeI32(businessId);
        }
        for (int i = 0; i < canPurchase.length; i++) {
            protocol.writeFieldBegin(CAN_PURCHASE_FIELDS[i]);
            protocol.writeBool(canPurchase[i]);
        }
        protocol.writeFieldBegin(UPLOAD_LIMIT_FIELD);
        protocol.writeI64(uploadLimit);
        protocol.writeFieldBegin(UPLOAD_LIMIT_END_FIELD);
        protocol.writeI64(uploadLimitEnd);
        protocol.writeFieldStop();
    }
}
