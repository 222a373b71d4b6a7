package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** A tag. */
public class TagRef implements TBase<TagRef>, Serializable {
    private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 2);
    private static final TField PARENT_GUID_FIELD_DESC = new TField("parentGuid", TType.STRING, (short) 3);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 4);

    private String guid;
    private String name;
    private String parentGuid;
    private int updateSequenceNum;
    private boolean[] __isset_vector = new boolean[1];

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public String getParentGuid() {
        return this.parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public boolean isSetParentGuid() {
        return this.parentGuid != null;
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        this.__isset_vector[0] = true;
    }

    public boolean isSetUpdateSequenceNum() {
        return this.__isset_vector[0];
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
                        this.guid = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.name = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.parentGuid = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.I32) {
                        this.updateSequenceNum = protocol.readI32();
                        this.__isset_vector[0] = true;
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
        if (isSetGuid()) {
            protocol.writeFieldBegin(GUID_FIELD_DESC);
            protocol.writeString(this.guid);
        }
        if (isSetName()) {
            protocol.writeFieldBegin(NAME_FIELD_DESC);
            protocol.writeString(this.name);
        }
        if (isSetParentGuid()) {
            protocol.writeFieldBegin(PARENT_GUID_FIELD_DESC);
            protocol.writeString(this.parentGuid);
        }
        if (isSetUpdateSequenceNum()) {
            protocol.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
            protocol.writeI32(this.updateSequenceNum);
        }
        protocol.writeFieldStop();
    }
}
