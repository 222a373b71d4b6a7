/*
 * Describes a request for a note's content as a thrift struct with a guid and a flag for including
 * rich text content. The setters fill it, and read and write convert it to and from a protocol.
 */
package notetypes;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** Which note to fetch, and which of its contents. */
public class NoteContentRequest implements TBase<NoteContentRequest> {
    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);
    private static final TField INCLUDE_RTE_CONTENT_FIELD = new TField("includeRteContent", TType.BOOL, (short) 2);

    private String guid;
    /**
     * The flag is boxed so that unset can be told apart from false; null means field 2 is left out
     * of write.
     */
    private Boolean includeRteContent;

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIncludeRteContent(boolean includeRteContent) {
        this.includeRteContent = includeRteContent;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Reads field headers until the stop marker; unknown ids and mismatched types are skipped
        // so that later fields still line up.
        for (TField field = protocol.readFieldBegin(); field.type != TType.STOP; field = protocol.readFieldBegin()) {
            if (field.id == 1 && field.type == TType.STRING) {
                guid = protocol.readString();
            } else if (field.id == 2 && field.type == TType.BOOL) {
                includeRteContent = protocol.readBool();
            } else {
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        if (guid != null) {
            protocol.writeFieldBegin(GUID_FIELD);
            protocol.writeString(guid);
        }
        // The flag is unboxed only after the null check, so writing an unset flag cannot throw.
        if (includeRteContent != null) {
            protocol.writeFieldBegin(INCLUDE_RTE_CONTENT_FIELD);
            protocol.writeBool(includeRteContent);
        }
        protocol.writeFieldStop();
    }
}
