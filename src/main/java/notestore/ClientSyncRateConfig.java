/*
 * Carries the service's sync-state check interval and converts it to and from a Thrift protocol. A
 * separate flag records whether the interval was ever given, because a long can't be null and 0 is
 * a valid value. setSyncStateIntervalMillis and read both raise the flag, and write sends field 1
 * only while it is up.
 */
package notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** How often the service asks the client to check its sync state. */
public class ClientSyncRateConfig implements TBase<ClientSyncRateConfig>, Serializable {
    private static final TField SYNC_STATE_INTERVAL_MILLIS_FIELD = new TField("syncStateIntervalMillis", TType.I64, (short) 1);

    private long syncStateIntervalMillis;
    /**
     * For example, a fresh object writes only the stop header, while one that read an interval of
     * 0 writes 0 back.
     */
    private boolean syncStateIntervalMillisIsSet;

    public long getSyncStateIntervalMillis() {
        return syncStateIntervalMillis;
    }

    public void setSyncStateIntervalMillis(long syncStateIntervalMillis) {
        this.syncStateIntervalMillis = syncStateIntervalMillis;
        this.syncStateIntervalMillisIsSet = true;
    }

    public boolean isSetSyncStateIntervalMillis() {
        return syncStateIntervalMillisIsSet;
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
                    if (field.type == TType.I64) {
                        this.syncStateIntervalMillis = protocol.readI64();
                        this.syncStateIntervalMillisIsSet = true;
                    } else {
                        // Field 1 with a type other than I64 is skipped and leaves both the value
                        // and the flag unchanged.
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Any other id is skipped, so the loop keeps going until the stop header.
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {

        if (isSetSyncStateIntervalMillis()) {
            protocol.writeFieldBegin(SYNC_STATE_INTERVAL_MILLIS_FIELD);
            protocol.writeI64(syncStateIntervalMillis);
        }
        protocol.writeFieldStop();
    }
}
