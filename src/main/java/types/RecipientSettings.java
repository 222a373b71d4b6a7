/*
 * Carries one flag, whether a shared notebook is in the recipient's list, over the Thrift
 * protocol, with a separate set flag so that write can leave it out.
 */
package types;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** How a shared notebook shows in its recipient's account. */
public class RecipientSettings implements TBase<RecipientSettings> {
    private static final TField IN_MY_LIST_FIELD = new TField("inMyList", TType.BOOL, (short) 1);

    private boolean inMyList;
    /**
     * Tells an explicit false from a flag never given; only setInMyList and a read of field 1 turn
     * it on.
     */
    private boolean inMyListIsSet;

    public boolean isInMyList() {
        return inMyList;
    }

    public void setInMyList(boolean inMyList) {
        this.inMyList = inMyList;
        this.inMyListIsSet = true;
    }

    public boolean isSetInMyList() {
        return inMyListIsSet;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Field 1 is read only as a boolean; any other type or id is skipped, and the earlier
            // value stays when the field is missing.
            switch (field.id) {
                case 1:
                    if (field.type == TType.BOOL) {
                        this.inMyList = protocol.readBool();
                        this.inMyListIsSet = true;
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

        // An unset flag is not written at all, rather than sent as false.
        if (isSetInMyList()) {
            protocol.writeFieldBegin(IN_MY_LIST_FIELD);
            protocol.writeBool(inMyList);
        }
        protocol.writeFieldStop();
    }
}
