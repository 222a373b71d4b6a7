/*
 * Writes the argument fields of getAccountLimits: the service level as a 32-bit integer in field
 * 1, then the stop marker.
 */
package app.api;

import app.note.ServiceLevel;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** Arguments of getAccountLimits. */
class GetAccountLimitsRequest {
    private static final TField SERVICE_LEVEL_FIELD = new TField("serviceLevel", TType.I32, (short) 1);

    private final ServiceLevel serviceLevel;

    GetAccountLimitsRequest(ServiceLevel serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    /**
     * A null service level sends no field 1, leaving only the stop marker; otherwise the number
     * from getValue is what goes on the wire.
     */
    public void write(TProtocol protocol) throws TException {
        if (serviceLevel != null) {
            protocol.writeFieldBegin(SERVICE_LEVEL_FIELD);
            protocol.writeI32(serviceLevel.getValue());
        }
        protocol.writeFieldStop();
    }
}
