/*
 * Holds one identity plus a list of identities and converts them to and from the Thrift field
 * stream. Each field counts as present when non-null; write emits only present fields in id order,
 * 1 then 2, and ends with the stop marker, while read accepts fields in any order and keeps the
 * last value when an id repeats. Fields missing from the input keep whatever values the object
 * held before read.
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

/** The identity that matched a sign-in name, and all identities of its account. */
public class IdentityInfo implements TBase<IdentityInfo> {
    private static final TField IDENTITY_FIELD = new TField("identity", TType.STRUCT, (short) 1);
    private static final TField IDENTITIES_FIELD = new TField("identities", TType.LIST, (short) 2);

    private TypedContent identity;
    /**
     * Null means absent; an empty list is present and is written as a list header with count 0.
     */
    private List<TypedContent> identities;

    public TypedContent getIdentity() {
        return identity;
    }

    public void setIdentity(TypedContent identity) {
        this.identity = identity;
    }

    public boolean isSetIdentity() {
        return identity != null;
    }

    public List<TypedContent> getIdentities() {
        return identities;
    }

    public void setIdentities(List<TypedContent> identities) {
        this.identities = identities;
    }

    public boolean isSetIdentities() {
        return identities != null;
    }

    /**
     * Nested TypedContent values read themselves; a field with the right id but the wrong type is
     * skipped rather than rejected, leaving the member unchanged.
     */
    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRUCT) {
                        this.identity = new TypedContent();
                        this.identity.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        // Replaces any earlier list; the loop reads exactly the header's count of
                        // elements, so with count 3 it builds three TypedContent objects in wire
                        // order.
                        this.identities = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            TypedContent element = new TypedContent();
                            element.read(protocol);
                            this.identities.add(element);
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

        if (isSetIdentity()) {
            protocol.writeFieldBegin(IDENTITY_FIELD);
            identity.write(protocol);
        }
        if (isSetIdentities()) {
            protocol.writeFieldBegin(IDENTITIES_FIELD);
            // The header declares struct elements and the list's current size, so the list must
            // not change between this size read and the loop below.
            protocol.writeListBegin(new TList(TType.STRUCT, identities.size()));
            for (TypedContent element : identities) {
                element.write(protocol);
            }
        }
        protocol.writeFieldStop();
    }
}
