/*
 * Decodes a Thrift response struct, keeping only field 0 as a BootstrapInfo payload and skipping
 * every other field until the stop marker.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

class Envelope {
    BootstrapInfo payload;

    /**
     * The client argument is not used, and payload stays null until read finds a struct in field
     * 0.
     */
    Envelope(com.evernote.thrift.TServiceClient client) {
    }

    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case (short) 0:
                    // A field 0 whose type is not a struct is skipped rather than parsed, so
                    // payload keeps whatever it held before.
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.payload = new BootstrapInfo();
                    this.payload.read(protocol);
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
