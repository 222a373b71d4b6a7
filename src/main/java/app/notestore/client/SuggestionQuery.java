/*
 * Carries an optional prefix string and an optional NoteFilter across a Thrift protocol, with null
 * meaning unset for both. write emits only the non-null fields, in id order, then the stop marker.
 * read accepts them in any order and skips anything else.
 */
package app.notestore.client;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** Search suggestions for what starts with a prefix, from the notes the filter (when set) finds. */
public class SuggestionQuery implements TBase<SuggestionQuery> {
    private static final TField PREFIX_FIELD = new TField("prefix", TType.STRING, (short) 1);
    private static final TField FILTER_FIELD = new TField("filter", TType.STRUCT, (short) 2);

    private String prefix;
    private NoteFilter filter;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Null is the only unset state; an empty prefix counts as set and is written.
     */
    public boolean isSetPrefix() {
        return prefix != null;
    }

    public NoteFilter getFilter() {
        return filter;
    }

    public void setFilter(NoteFilter filter) {
        this.filter = filter;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Fields the stream omits keep their current values, because nothing is cleared before the
        // loop starts.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Each id is decoded only when its wire type matches; otherwise the value is skipped,
            // so the next field header is read from the right place.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.prefix = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        // A new NoteFilter replaces any earlier one rather than being merged into
                        // it.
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

        // A query with neither part set writes only the stop marker.
        if (isSetPrefix()) {
            protocol.writeFieldBegin(PREFIX_FIELD);
            protocol.writeString(prefix);
        }
        if (filter != null) {
            protocol.writeFieldBegin(FILTER_FIELD);
            filter.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
