/*
 * Holds an optional plain text and an optional note filter, and moves them to and from a Thrift
 * protocol by numeric field id. Null marks either field as absent. read takes fields until a STOP
 * marker and fills only the ids and types it expects. write sends only the non-null fields, then a
 * stop.
 */
package app.notestore.client;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** Content related to a note or a text. */
public class RelatedQuery implements TBase<RelatedQuery> {
    /**
     * Id 1 with type STRING. write uses this descriptor, and case 1 in read checks the same type.
     */
    private static final TField PLAIN_TEXT_FIELD = new TField("plainText", TType.STRING, (short) 1);
    private static final TField FILTER_FIELD = new TField("filter", TType.STRUCT, (short) 2);

    private String plainText;
    private NoteFilter filter;

    public String getPlainText() {
        return plainText;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    /**
     * Setting the text to null unsets it, so write then leaves field 1 out.
     */
    public boolean isSetPlainText() {
        return plainText != null;
    }

    public NoteFilter getFilter() {
        return filter;
    }

    public void setFilter(NoteFilter filter) {
        this.filter = filter;
    }

    public boolean isSetFilter() {
        return filter != null;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.plainText = protocol.readString();
                    } else {
                        // A field 1 of any other type is skipped, so its value is dropped and
                        // plainText stays as it was.
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        // A new NoteFilter is made each time id 2 arrives, and it reads its own
                        // nested fields from the same protocol.
                        this.filter = new NoteFilter();
                        this.filter.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {

        // Field 1 is written before field 2, so the output is in id order.
        if (isSetPlainText()) {
            protocol.writeFieldBegin(PLAIN_TEXT_FIELD);
            protocol.writeString(plainText);
        }
        if (isSetFilter()) {
            protocol.writeFieldBegin(FILTER_FIELD);
            filter.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
