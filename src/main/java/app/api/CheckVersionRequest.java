/*
 * Encodes a client's version-check arguments: a name and two 16-bit version numbers, fixed at
 * construction and written as fields 1 to 3 followed by a stop marker.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments of checkVersion: the client's name and the protocol version it speaks. */
class CheckVersionRequest {
    private static final TField CLIENT_NAME_FIELD_DESC = new TField("clientName", TType.STRING, (short) 1);
    private static final TField EDAM_VERSION_MAJOR_FIELD_DESC = new TField("edamVersionMajor", TType.I16, (short) 2);
    private static final TField EDAM_VERSION_MINOR_FIELD_DESC = new TField("edamVersionMinor", TType.I16, (short) 3);

    private final String clientName;
    private final short edamVersionMajor;
    private final short edamVersionMinor;

    CheckVersionRequest(String clientName, short edamVersionMajor, short edamVersionMinor) {
        this.clientName = clientName;
        this.edamVersionMajor = edamVersionMajor;
        this.edamVersionMinor = edamVersionMinor;
    }

    public void write(TProtocol protocol) throws TException {
        // A null name is left out of the stream entirely, while the two numbers, being primitives,
        // are written on every call.
        if (clientName != null) {
            protocol.writeFieldBegin(CLIENT_NAME_FIELD_DESC);
            protocol.writeString(this.clientName);
        }
        // Ids 2 and 3 go out as I16 to match the short fields. For example, a major of 1 and a
        // minor of 25 are written as two 16-bit values.
        protocol.writeFieldBegin(EDAM_VERSION_MAJOR_FIELD_DESC);
        protocol.writeI16(this.edamVersionMajor);
        protocol.writeFieldBegin(EDAM_VERSION_MINOR_FIELD_DESC);
        protocol.writeI16(this.edamVersionMinor);
        protocol.writeFieldStop();
    }
}
