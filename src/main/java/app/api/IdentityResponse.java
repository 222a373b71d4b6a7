/*
 * Carries the login status and identity details for a sign-in name, and encodes and decodes them
 * as Thrift fields 1 and 2. The status travels as a 32-bit number mapped through LoginStatus, the
 * details as a nested IdentityInfo struct. Absence is tracked by null: write omits null fields,
 * and read leaves members untouched when their field is not in the input.
 */
package app.api;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** How a sign-in name is known to the service. */
public class IdentityResponse implements TBase<IdentityResponse> {
    private static final TField LOGIN_STATUS_FIELD = new TField("loginStatus", TType.I32, (short) 1);
    private static final TField IDENTITY_INFO_FIELD = new TField("identityInfo", TType.STRUCT, (short) 2);

    private LoginStatus loginStatus;
    private IdentityInfo identityInfo;

    public LoginStatus getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(LoginStatus loginStatus) {
        this.loginStatus = loginStatus;
    }

    public boolean isSetLoginStatus() {
        return loginStatus != null;
    }

    public IdentityInfo getIdentityInfo() {
        return identityInfo;
    }

    public void setIdentityInfo(IdentityInfo identityInfo) {
        this.identityInfo = identityInfo;
    }

    public boolean isSetIdentityInfo() {
        return identityInfo != null;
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
                        // findByValue returns null for a number with no matching constant, so an
                        // unknown status such as 7 leaves loginStatus null, isSetLoginStatus
                        // false, and a later write drops field 1.
                        this.loginStatus = LoginStatus.findByValue(protocol.readI32());
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        // A new IdentityInfo is created each time, so a repeated field 2 replaces
                        // the earlier one rather than merging with it.
                        this.identityInfo = new IdentityInfo();
                        this.identityInfo.read(protocol);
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

        // Writes getValue, the wire number, not the ordinal: PASSWORD goes out as 1 even though
        // its ordinal is 0.
        if (isSetLoginStatus()) {
            protocol.writeFieldBegin(LOGIN_STATUS_FIELD);
            protocol.writeI32(loginStatus.getValue());
        }
        if (isSetIdentityInfo()) {
            protocol.writeFieldBegin(IDENTITY_INFO_FIELD);
            identityInfo.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
