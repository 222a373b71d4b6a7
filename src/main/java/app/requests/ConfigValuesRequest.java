/*
 * Carries the configuration keys a client asks for and moves them to and from their Thrift wire
 * form. Callers fill it with addToKeys before write serializes it; read fills it from a stream
 * ending in a stop marker.
 */
package app.requests;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/** The keys of the configuration values asked for. */
public class ConfigValuesRequest implements TBase<ConfigValuesRequest> {
    private static final TField KEYS_FIELD = new TField("keys", TType.LIST, (short) 1);

    /**
     * Null means unset, which differs from empty: a non-null empty list is still written as a list
     * field of size 0.
     */
    private List<String> keys;

    public List<String> getKeys() {
        return keys;
    }

    public void addToKeys(String key) {
        if (keys == null) {
            keys = new ArrayList<>();
        }
        keys.add(key);
    }

    public boolean isSetKeys() {
        return keys != null;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            // Reading ends at the stop marker. Any other field id, or id 1 with a type other than
            // list, is skipped. If no field 1 arrives, the keys keep their earlier value.
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        // A new list sized from the list header replaces any keys already held, so
                        // reading never appends to them.
                        this.keys = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            this.keys.add(protocol.readString());
                        }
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

        if (isSetKeys()) {
            protocol.writeFieldBegin(KEYS_FIELD);
            protocol.writeListBegin(new TList(TType.STRING, keys.size()));
            for (String element : keys) {
                protocol.writeString(element);
            }
        }
        protocol.writeFieldStop();
    }
}
