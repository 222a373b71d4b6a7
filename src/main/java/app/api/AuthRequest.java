/*
 * Serializes an authentication token and a nested SessionCodeRequest as fields 1 and 2 of a Thrift
 * struct, writing only the non-null ones, then a stop byte.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

class AuthRequest {
    private static final TField AUTH_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField PARA_FIELD = new TField("para", TType.STRUCT, (short) 2);
    private String authenticationToken;
    private SessionCodeRequest para;

    public AuthRequest(String authenticationToken, SessionCodeRequest para) {
        this.authenticationToken = authenticationToken;
        this.para = para;
    }

    /**
     * Requires a TBinaryProtocol because the closing byte is written through a cast, so any other
     * protocol fails with ClassCastException.
     */
    public void write(TProtocol protocol) throws TException {
        if (this.authenticationToken != null) {
            protocol.writeFieldBegin(AUTH_TOKEN_FIELD);
            protocol.writeString(this.authenticationToken);
        }
        if (this.para != null) {
            protocol.writeFieldBegin(PARA_FIELD);
            this.para.write(protocol);
        }
        // field stop marker
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
