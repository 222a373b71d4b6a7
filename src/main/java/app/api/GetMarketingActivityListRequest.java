/*
 * Writes the single argument of getMarketingPromotionActivityListV3: the client context as a
 * nested struct in field 1, then the stop marker.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments of getMarketingPromotionActivityListV3. */
class GetMarketingActivityListRequest {
    private static final TField CONTEXT_FIELD_DESC = new TField("context", TType.STRUCT, (short) 1);

    private final ClientContext context;

    GetMarketingActivityListRequest(ClientContext context) {
        this.context = context;
    }

    /**
     * A null context omits field 1 and sends only the stop marker; otherwise the context writes
     * its own fields inside field 1.
     */
    public void write(TProtocol protocol) throws TException {
        if (context != null) {
            protocol.writeFieldBegin(CONTEXT_FIELD_DESC);
            this.context.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
