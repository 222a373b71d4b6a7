/*
 * Decodes the reply to a bootstrap request: a struct at field id 0 is read into success as a
 * BootstrapInfo, and every other field is skipped until the STOP marker. When no field 0 arrives,
 * success stays null.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** Reply to getYXBootstrapInfo. */
class YXBootstrapInfoResponse {
    BootstrapInfo success;

    YXBootstrapInfoResponse(com.evernote.thrift.TServiceClient client) {
    }

    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 0:
                    if (field.type == TType.STRUCT) {
                        // A fresh BootstrapInfo reads its own fields from the same stream and
                        // leaves it at the next outer header.
                        this.success = new BootstrapInfo();
                        this.success.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }
}
