/*
 * Holds an identity, its type and a nested SessionCodeRequest for an account deletion request, and
 * converts them to and from Thrift fields 1 to 3. Each field counts as present when non-null. read
 * sets fields as they arrive and skips mismatched or unknown ones, and write emits the present
 * ones in id order before a stop marker. Nothing here makes the identity and the one-time code
 * exclusive: both may be set, and then both are written.
 */
package app.api;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** Who asks to delete an account: an identity and its type, or a one-time code. */
public class ExpungeUserParam implements TBase<ExpungeUserParam>, Serializable {
    private static final TField IDENTITY_FIELD = new TField("identity", TType.STRING, (short) 1);
    private static final TField IDENTITY_TYPE_FIELD = new TField("identityType", TType.STRING, (short) 2);
    private static final TField OTP_PARAM_FIELD = new TField("otpParam", TType.STRUCT, (short) 3);

    /**
     * All three fields use null for absent, so setting one to null removes it from the next write.
     */
    private String identity;
    private String identityType;
    private SessionCodeRequest otpParam;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public boolean isSetIdentity() {
        return identity != null;
    }

    public String getIdentityType() {
        return identityType;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    public boolean isSetIdentityType() {
        return identityType != null;
    }

    public SessionCodeRequest getOtpParam() {
        return otpParam;
    }

    public void setOtpParam(SessionCodeRequest otpParam) {
        this.otpParam = otpParam;
    }

    public boolean isSetOtpParam() {
        return otpParam != null;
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
                    if (field.type == TType.STRING) {
                        this.identity = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.identityType = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRUCT) {
                        // Each occurrence of id 3 builds a fresh SessionCodeRequest and fills it
                        // from the same protocol, replacing any earlier one.
                        this.otpParam = new SessionCodeRequest();
                        this.otpParam.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Ids other than 1 to 3 are skipped whole, and values of the wrong type for a
                    // known id are skipped too, so the stream stays aligned on the next header.
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {

        // The order is identity, identity type, then the nested code request, matching ids 1, 2
        // and 3.
        if (isSetIdentity()) {
            protocol.writeFieldBegin(IDENTITY_FIELD);
            protocol.writeString(identity);
        }
        if (isSetIdentityType()) {
            protocol.writeFieldBegin(IDENTITY_TYPE_FIELD);
            protocol.writeString(identityType);
        }
        if (isSetOtpParam()) {
            protocol.writeFieldBegin(OTP_PARAM_FIELD);
            // The nested request is written directly after its header, as it stands at the moment
            // write runs.
            otpParam.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
