/*
 * Holds an account's sync state as read from or written to a Thrift protocol: four numbers and an
 * optional nested sync-rate config. The four primitive fields record presence in a boolean vector,
 * one slot each, and the struct records presence by being non-null. Both the setters and read mark
 * a field present. write sends, in id order, only the fields marked present, then a stop.
 */
package app.notestore.client;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import notestore.ClientSyncRateConfig;
import java.io.Serializable;

/** The state of an account on the service: the time, the time before which a full sync is needed, the highest update sequence number and the bytes uploaded. */
public class ResultPayload implements TBase<ResultPayload>, Serializable {
    /**
     * Ids 1 to 5 here match the cases in read and the order of writes.
     */
    private static final TField CURRENT_TIME_FIELD_DESC = new TField("currentTime", TType.I64, (short) 1);
    private static final TField FULL_SYNC_BEFORE_FIELD_DESC = new TField("fullSyncBefore", TType.I64, (short) 2);
    private static final TField UPDATE_COUNT_FIELD_DESC = new TField("updateCount", TType.I32, (short) 3);
    private static final TField UPLOADED_FIELD_DESC = new TField("uploaded", TType.I64, (short) 4);
    private static final TField CLIENT_SYNC_RATE_CONFIG_FIELD_DESC = new TField("clientSyncRateConfig", TType.STRUCT, (short) 5);

    /**
     * Defaults to 0 until set; isSetCurrentTime tells an unset value from a real 0.
     */
    private long currentTime;
    private long fullSyncBefore;
    private int updateCount;
    private long uploaded;
    private ClientSyncRateConfig clientSyncRateConfig;
    /**
     * Slot 0 is currentTime, 1 fullSyncBefore, 2 updateCount, 3 uploaded. The struct field has no
     * slot, which is why the length is 4.
     */
    private boolean[] __isset_vector = new boolean[4];

    public long getCurrentTime() {
        return this.currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        this.__isset_vector[0] = true;
    }

    public boolean isSetCurrentTime() {
        return this.__isset_vector[0];
    }

    public long getFullSyncBefore() {
        return this.fullSyncBefore;
    }

    public void setFullSyncBefore(long fullSyncBefore) {
        this.fullSyncBefore = fullSyncBefore;
        this.__isset_vector[1] = true;
    }

    public boolean isSetFullSyncBefore() {
        return this.__isset_vector[1];
    }

    public int getUpdateCount() {
        return this.updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
        this.__isset_vector[2] = true;
    }

    public boolean isSetUpdateCount() {
        return this.__isset_vector[2];
    }

    public long getUploaded() {
        return this.uploaded;
    }

    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
        this.__isset_vector[3] = true;
    }

    public boolean isSetUploaded() {
        return this.__isset_vector[3];
    }

    public ClientSyncRateConfig getClientSyncRateConfig() {
        return this.clientSyncRateConfig;
    }

    /**
     * There is no isSet method for this field: null means absent, and write tests for null
     * directly.
     */
    public void setClientSyncRateConfig(ClientSyncRateConfig clientSyncRateConfig) {
        this.clientSyncRateConfig = clientSyncRateConfig;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Fields missing from the input keep their earlier values and flags, since nothing is
        // reset before the loop.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I64) {
                        this.currentTime = protocol.readI64();
                        this.__isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.I64) {
                        this.fullSyncBefore = protocol.readI64();
                        this.__isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    // updateCount is the only 32-bit number, so an I64 arriving with id 3 is
                    // skipped rather than read.
                    if (field.type == TType.I32) {
                        this.updateCount = protocol.readI32();
                        this.__isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.I64) {
                        this.uploaded = protocol.readI64();
                        this.__isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRUCT) {
                        // A fresh ClientSyncRateConfig is made and reads its own nested fields
                        // from the same protocol.
                        this.clientSyncRateConfig = new ClientSyncRateConfig();
                        this.clientSyncRateConfig.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Unknown ids are skipped by type, so extra fields in the reply are ignored.
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        if (isSetCurrentTime()) {
            protocol.writeFieldBegin(CURRENT_TIME_FIELD_DESC);
            protocol.writeI64(this.currentTime);
        }
        if (isSetFullSyncBefore()) {
            protocol.writeFieldBegin(FULL_SYNC_BEFORE_FIELD_DESC);
            protocol.writeI64(this.fullSyncBefore);
        }
        if (isSetUpdateCount()) {
            protocol.writeFieldBegin(UPDATE_COUNT_FIELD_DESC);
            protocol.writeI32(this.updateCount);
        }
        if (isSetUploaded()) {
            protocol.writeFieldBegin(UPLOADED_FIELD_DESC);
            protocol.writeI64(this.uploaded);
        }
        // Unlike the four numbers, this field is written whenever it is non-null, with no flag
        // involved.
        if (this.clientSyncRateConfig != null) {
            protocol.writeFieldBegin(CLIENT_SYNC_RATE_CONFIG_FIELD_DESC);
            this.clientSyncRateConfig.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
