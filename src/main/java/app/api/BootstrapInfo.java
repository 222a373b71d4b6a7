/*
 * Carries a list of bootstrap profiles across a Thrift protocol. read builds the list from field
 * 1, with each element a BootstrapProfile that reads itself. write sends the list back as field 1
 * with struct elements, then the stop marker. A null list is left out entirely.
 */
package app.api;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/** The service profiles a bootstrap request offers, in order of preference. */
public class BootstrapInfo implements TBase<BootstrapInfo> {
    private static final TField PROFILES_FIELD = new TField("profiles", TType.LIST, (short) 1);

    /**
     * Null means absent; an empty list is still set and is written with size 0.
     */
    private List<BootstrapProfile> profiles;

    public List<BootstrapProfile> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<BootstrapProfile> profiles) {
        this.profiles = profiles;
    }

    public boolean isSetProfiles() {
        return profiles != null;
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
                    // A list that arrives as any other type is skipped, and profiles keeps its
                    // previous value.
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        // The list is sized from the wire count and replaces any earlier list; a
                        // count of 0 gives an empty list that counts as set.
                        this.profiles = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            BootstrapProfile element = new BootstrapProfile();
                            element.read(protocol);
                            this.profiles.add(element);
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

        if (isSetProfiles()) {
            protocol.writeFieldBegin(PROFILES_FIELD);
            // The header declares STRUCT elements and the current list size, so every element must
            // be a non-null BootstrapProfile or the element write fails on it.
            protocol.writeListBegin(new TList(TType.STRUCT, profiles.size()));
            for (BootstrapProfile element : profiles) {
                element.write(protocol);
            }
        }
        protocol.writeFieldStop();
    }
}
