/*
 * Carries one search hit as a guid plus an update sequence number, read from and written to a
 * Thrift protocol with no per-field set tracking.
 */
package app.notestore.client;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** A note that a search found: its guid and the update sequence number of its last change. */
public class NoteInfo implements TBase<NoteInfo> {
    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD = new TField("updateSequenceNum", TType.I32, (short) 2);

    private String guid;
    /**
     * Has no set flag: it is 0 until assigned, and write cannot tell that apart from a real 0.
     */
    private int updateSequenceNum;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
    }

    /**
     * A field is taken only when both its id and the expected type match. Any other pair,
     * including a known id with the wrong type, is skipped. Fields not present leave the current
     * values untouched.
     */
    @Override
    public void read(TProtocol protocol) throws TException {
        for (TField field = protocol.readFieldBegin(); field.type != TType.STOP; field = protocol.readFieldBegin()) {
            if (field.id == 1 && field.type == TType.STRING) {
                guid = protocol.readString();
            } else if (field.id == 2 && field.type == TType.I32) {
                updateSequenceNum = protocol.readI32();
            } else {
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * guid is left out when null, but the sequence number is always written. A never-assigned
     * instance therefore still sends field 2 with 0.
     */
    @Override
    public void write(TProtocol protocol) throws TException {
        if (guid != null) {
            protocol.writeFieldBegin(GUID_FIELD);
            protocol.writeString(guid);
        }
        protocol.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD);
        protocol.writeI32(updateSequenceNum);
        protocol.writeFieldStop();
    }
}
