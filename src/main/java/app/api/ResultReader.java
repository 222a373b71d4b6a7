/*
 * Decodes a service reply whose result struct type varies by call. The Supplier passed to the
 * constructor creates the object for id 0, while ids 1 and 2 always decode as ParameterException
 * and NoteSpec. Like ResponseReader, it reads until the stop field, skips unknown ids and mistyped
 * slots, and performs no validation.
 */
package app.api;

import errors.NoteSpec;
import errors.ParameterException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.TBase;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Same layout as ResponseReader, but slot 0 decodes into the struct that the factory makes
 * (PromotionActivityEntry, NoticeItem). Any slot not sent stays null.
 */
class ResultReader<T extends TBase<?>> {

    /**
     * Called once for each id-0 STRUCT field read; the returned object is stored in error and
     * filled by its own read.
     */
    private final Supplier<T> factory;
    T error;

    ParameterException userException;
    NoteSpec systemException;

    /**
     * The client argument is not kept; only the factory is stored, and all three result fields
     * start null.
     */
    ResultReader(com.evernote.thrift.TServiceClient client, Supplier<T> factory) {
        this.factory = factory;
    }

    public void read(TProtocol iProtocol) throws TException {
        Objects.requireNonNull(iProtocol);
        while (true) {

            TField schemeField = iProtocol.readFieldBegin();

            if (schemeField.type == TType.STOP ) {
                return;
            }

            switch (schemeField.id) {

                case 0:

                    // If id 0 appears twice, the second occurrence replaces the first with a new
                    // factory object.
                    if (schemeField.type == TType.STRUCT) {
                        this.error = factory.get();
                        this.error.read(iProtocol);
                        continue;
                    }
                    TProtocolUtil.skip(iProtocol, schemeField.type, Integer.MAX_VALUE);
                    break;

                case 1:

                    if (schemeField.type == TType.STRUCT) {
                        this.userException = new ParameterException();
                        this.userException.read(iProtocol);
                        continue;
                    }
                    TProtocolUtil.skip(iProtocol, schemeField.type, Integer.MAX_VALUE);
                    break;

                case 2:

                    if (schemeField.type == TType.STRUCT) {
                        this.systemException = new NoteSpec();
                        this.systemException.read(iProtocol);
                        continue;
                    }
                    TProtocolUtil.skip(iProtocol, schemeField.type, Integer.MAX_VALUE);
                    break;

                default:
                    TProtocolUtil.skip(iProtocol, schemeField.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
