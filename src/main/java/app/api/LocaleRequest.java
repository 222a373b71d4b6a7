/*
 * Writes one optional locale string as field 1 of a Thrift struct, followed by a stop byte, so a
 * null locale yields just the stop byte.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

class LocaleRequest {
    private static final TField LOCALE_FIELD = new TField("locale", TType.STRING, (short) 1);
    private String locale;

    public LocaleRequest(String locale) {
        this.locale = locale;
    }

    /**
     * Works only with a TBinaryProtocol because of the cast used for the stop byte.
     */
    public void write(TProtocol protocol) throws TException {
        if (this.locale != null) {
            protocol.writeFieldBegin(LOCALE_FIELD);
            protocol.writeString(this.locale);
        }
        // field stop marker
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
