/*
 * Pairs a session id with a code as a two-field Thrift struct, with equality over both fields and
 * binary read and write. Both fields are required. validate rejects a missing session id first,
 * then a missing code, and it runs after read reaches the stop field and before write emits
 * anything.
 */
package app.api;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class SessionCodeRequest implements TBase<SessionCodeRequest>, java.io.Serializable {

    private String sessionId;
    private String code;

    private static final TField SESSION_ID_FIELD = new TField("sessionId", TType.STRING, (short) 1);
    private static final TField CODE_FIELD = new TField("code", TType.STRING, (short) 2);

    public SessionCodeRequest(String sessionId, String code) {
        this();
        this.sessionId = sessionId;
        this.code = code;
    }

    public SessionCodeRequest() {
    }

    /**
     * A field matches when both sides leave it null or both hold equal strings. The code
     * comparison is the last check, so its result is returned directly. Example: with the same
     * session id and a code on one side only, the result is false.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof SessionCodeRequest)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        SessionCodeRequest sessionCodeRequest = (SessionCodeRequest) obj;
        boolean thisHasSessionId = isSetSessionId();
        boolean otherHasSessionId = sessionCodeRequest.isSetSessionId();
        if ((thisHasSessionId || otherHasSessionId) && (!thisHasSessionId || !otherHasSessionId || !this.sessionId.equals(sessionCodeRequest.sessionId))) {
            return false;
        }
        boolean thisHasCode = isSetCode();
        boolean otherHasCode = sessionCodeRequest.isSetCode();
        if (thisHasCode || otherHasCode) {
            return thisHasCode && otherHasCode && this.code.equals(sessionCodeRequest.code);
        }
        return true;
    }

    public String getCode() {
        return this.code;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Every instance hashes to the same value, which stays consistent with equals.
     */
    public int hashCode() {
        return 0;
    }

    public boolean isSetCode() {
        return this.code != null;
    }

    public boolean isSetSessionId() {
        return this.sessionId != null;
    }

    /**
     * A known id with the STRING type is stored, and continue jumps straight to the next header. A
     * wrong type breaks out of the switch, and ids other than 1 and 2 match no case, so both reach
     * the skip below.
     */
    public void read(TProtocol iProtocol) throws TException {
        Objects.requireNonNull(iProtocol);
        while (true) {
            TField schemeField = iProtocol.readFieldBegin();
            if (schemeField.type == TType.STOP) {
                break;
            }
            switch (schemeField.id) {
                case 1:
                    if (schemeField.type != TType.STRING) {
                        break;
                    } else {
                        this.sessionId = iProtocol.readString();
                        continue;
                    }
                case 2:
                    if (schemeField.type != TType.STRING) {
                        break;
                    } else {
                        this.code = iProtocol.readString();
                        continue;
                    }
            }
            TProtocolUtil.skip(iProtocol, schemeField.type, Integer.MAX_VALUE);
        }
        // Validation runs once, after the whole struct is consumed, so a later field can still
        // supply a value that was missing earlier.
        validate();
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Only false has an effect, clearing the field to null; true leaves it as it was.
     */
    public void setCodeIsSet(boolean value) {
        if (!value) {
            this.code = null;
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionIdIsSet(boolean value) {
        if (!value) {
            this.sessionId = null;
        }
    }

    /**
     * The session id is checked before the code, so when both are missing the exception names only
     * sessionId.
     */
    public void validate() throws TException {
        if (this.sessionId == null) {
            throw new TProtocolException(new StringBuilder("Required field 'sessionId' is unset! Struct:").append(toString()).toString());
        } else if (this.code == null) {
            throw new TProtocolException(new StringBuilder("Required field 'code' is unset! Struct:").append(toString()).toString());
        }
    }

    public void write(TProtocol iProtocol) throws TException {
        validate();
        Objects.requireNonNull(iProtocol);
        if (this.sessionId != null) {
            iProtocol.writeFieldBegin(SESSION_ID_FIELD);
            iProtocol.writeString(this.sessionId);
        }
        if (this.code != null) {
            iProtocol.writeFieldBegin(CODE_FIELD);
            iProtocol.writeString(this.code);
        }
        // end-of-struct marker
        ((TBinaryProtocol) iProtocol).writeByte((byte) 0);
    }
}
