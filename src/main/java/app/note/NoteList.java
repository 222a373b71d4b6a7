package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** A notebook. */
public class NoteList implements TBase<NoteList>, Serializable {
    private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 2);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 3);
    private static final TField DEFAULT_NOTEBOOK_FIELD_DESC = new TField("defaultNotebook", TType.BOOL, (short) 4);
    private static final TField SERVICE_CREATED_FIELD_DESC = new TField("serviceCreated", TType.I64, (short) 5);
    private static final TField SERVICE_UPDATED_FIELD_DESC = new TField("serviceUpdated", TType.I64, (short) 6);
    private static final TField STACK_FIELD_DESC = new TField("stack", TType.STRING, (short) 7);

    private String guid;
    private String name;
    private int updateSequenceNum;
    private boolean defaultNotebook;
    private long serviceCreated;
    private long serviceUpdated;
    private String stack;
    private boolean[] __isset_vector = new boolean[4];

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

    public boolean isDefaultNotebook() {
        return this.defaultNotebook;
    }

    public void setDefaultNotebook(boolean defaultNotebook) {
        this.defaultNotebook = defaultNotebook;
        this.__isset_vector[1] = true;
    }

    public boolean isSetDefaultNotebook() {
        return this.__isset_vector[1];
    }

    public long getServiceCreated() {
        return this.serviceCreated;
    }

    public void setServiceCreated(long serviceCreated) {
        this.serviceCreated = serviceCreated;
        this.__isset_vector[2] = true;
    }

    public boolean isSetServiceCreated() {
        return this.__isset_vector[2];
    }

    public long getServiceUpdated() {
        return this.serviceUpdated;
    }

    public void setServiceUpdated(long serviceUpdated) {
        this.serviceUpdated = serviceUpdated;
        this.__isset_vector[3] = true;
    }

    public boolean isSetServiceUpdated() {
        return this.__isset_vector[3];
    }

    public String getStack() {
        return this.stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public boolean isSetStack() {
        return this.stack != null;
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
                    if (field.type == TType.I32) {
                        this.updateSequenceNum = protocol.readI32();
                        this.__isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.BOOL) {
                        this.defaultNotebook = protocol.readBool();
                        this.__isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.I64) {
                        this.serviceCreated = protocol.readI64();
                        this.__isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.I64) {
                        this.serviceUpdated = protocol.readI64();
                        this.__isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.stack = protocol.readString();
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
        if (isSetUpdateSequenceNum()) {
            protocol.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
            protocol.writeI32(this.updateSequenceNum);
        }
        if (isSetDefaultNotebook()) {
            protocol.writeFieldBegin(DEFAULT_NOTEBOOK_FIELD_DESC);
            protocol.writeBool(this.defaultNotebook);
        }
        if (isSetServiceCreated()) {
            protocol.writeFieldBegin(SERVICE_CREATED_FIELD_DESC);
            protocol.writeI64(this.serviceCreated);
        }
        if (isSetServiceUpdated()) {
            protocol.writeFieldBegin(SERVICE_UPDATED_FIELD_DESC);
            protocol.writeI64(this.serviceUpdated);
        }
        if (isSetStack()) {
            protocol.writeFieldBegin(STACK_FIELD_DESC);
            protocol.writeString(this.stack);
        }
        protocol.writeFieldStop();
    }
}
