/*
 * Wraps a MarketingCardRequest as the argument list of getMarketingPromotionCardV4, nesting it in
 * field 1 before the stop marker.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** Arguments of getMarketingPromotionCardV4. */
class MarketingCardRequestWriter {
    private static final TField REQUEST_FIELD = new TField("request", TType.STRUCT, (short) 1);

    private final MarketingCardRequest request;

    MarketingCardRequestWriter(MarketingCardRequest request) {
        this.request = request;
    }

    /**
     * With a null request only the stop marker is written, so the call goes out with no arguments.
     */
    public void write(TProtocol protocol) throws TException {
        if (request != null) {
            protocol.writeFieldBegin(REQUEST_FIELD);
            request.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
