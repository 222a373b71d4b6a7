/*
 * Holds the bytes of a note's rich text content as the reply to a content request, read from and
 * written to thrift field 1.
 */
package notetypes;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** The contents of a note that a NoteContentRequest asked for. */
public class NoteContentResult implements TBase<NoteContentResult> {
    private static final TField RTE_CONTENT_FIELD = new TField("rteContent", TType.STRING, (short) 1);

    private byte[] rteContent;

    /**
     * Returns the array held by this object itself, so a caller that changes the array changes the
     * result.
     */
    public byte[] getRteContent() {
        return rteContent;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        for (TField field = protocol.readFieldBegin(); field.type != TType.STOP; field = protocol.readFieldBegin()) {
            if (field.id == 1 && field.type == TType.STRING) {
                // Thrift sends binary data under the STRING type, so the type check here is STRING
                // even though the value is read as raw bytes.
                rteContent = protocol.readBinary();
            } else {
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        if (rteContent != null) {
            protocol.writeFieldBegin(RTE_CONTENT_FIELD);
            protocol.writeBinary(rteContent);
        }
        protocol.writeFieldStop();
    }
}
