/*
 * Holds a single optional int, the maximum number of related notes, for a Thrift protocol. Because
 * an int cannot be null, a separate flag records whether it was set, so 0 can be sent as a real
 * value. read sets the flag only when field 1 arrives as I32. write sends the field only when the
 * flag is set.
 */
package app.notestore.client;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** How many related notes to return. */
public class RelatedResultSpec implements TBase<RelatedResultSpec> {
    private static final TField MAX_NOTES_FIELD = new TField("maxNotes", TType.I32, (short) 1);

    private int maxNotes;
    /**
     * Set only by setMaxNotes or by read; nothing here clears it once set.
     */
    private boolean maxNotesIsSet;

    public int getMaxNotes() {
        // Returns 0 when never set, so check isSetMaxNotes to tell an unset value from 0.
        return maxNotes;
    }

    public void setMaxNotes(int maxNotes) {
        this.maxNotes = maxNotes;
        this.maxNotesIsSet = true;
    }

    public boolean isSetMaxNotes() {
        return maxNotesIsSet;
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
                    if (field.type == TType.I32) {
                        this.maxNotes = protocol.readI32();
                        this.maxNotesIsSet = true;
                    } else {
                        // A field 1 of a type other than I32 is skipped, leaving both the value
                        // and the flag as they were.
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

        if (isSetMaxNotes()) {
            protocol.writeFieldBegin(MAX_NOTES_FIELD);
            protocol.writeI32(maxNotes);
        }
        protocol.writeFieldStop();
    }
}
