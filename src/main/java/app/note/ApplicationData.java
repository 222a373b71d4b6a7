/*
 * Holds an application's key-value data for a note in one of two forms, a set of keys or a full
 * key-to-value map, and reads and writes it through a Thrift protocol. Each form counts as unset
 * while its field is null, and both read and write use that null test. read fills the fields in
 * whatever order their ids arrive and stops at the stop marker. write emits the set fields in id
 * order and then a stop byte. NoteAttributes carries it as nested struct field 15.
 */
package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Key-value data that applications keep on a note: the keys alone, or the full map.
 */
public class ApplicationData implements TBase<ApplicationData>, Serializable {
    /**
     * write passes this header before the set's elements, while read matches incoming fields on id
     * and type only and ignores the name.
     */
    private static final TField KEYS_ONLY_FIELD_DESC = new TField("keysOnly", TType.SET, (short) 1);
    private static final TField FULL_MAP_FIELD_DESC = new TField("fullMap", TType.MAP, (short) 2);

    /**
     * Null means the keys form is unset. An empty set still counts as set and is written with a
     * size of zero.
     */
    private Set<String> keysOnly;
    private Map<String, String> fullMap;

    public ApplicationData() {
    }

    /**
     * Copies both collections into new HashSet and HashMap instances, so changes to one object's
     * collections do not appear in the other. The strings inside are shared references.
     */
    public ApplicationData(ApplicationData other) {
        this.keysOnly = other.keysOnly == null ? null : new HashSet<>(other.keysOnly);
        this.fullMap = other.fullMap == null ? null : new HashMap<>(other.fullMap);
    }

    public Set<String> getKeysOnly() {
        return keysOnly;
    }

    public void setKeysOnly(Set<String> keysOnly) {
        this.keysOnly = keysOnly;
    }

    public boolean isSetKeysOnly() {
        return keysOnly != null;
    }

    public Map<String, String> getFullMap() {
        return fullMap;
    }

    public void setFullMap(Map<String, String> fullMap) {
        this.fullMap = fullMap;
    }

    public boolean isSetFullMap() {
        return fullMap != null;
    }

    /** Adds or replaces one entry of the full map, creating the map on first use. */
    public void putToFullMap(String key, String value) {
        // A null map is replaced by an empty HashMap here, so the first put turns an unset full
        // map into a set one with one entry.
        if (fullMap == null) {
            fullMap = new HashMap<>();
        }
        fullMap.put(key, value);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof ApplicationData)) {
            return false;
        }
        ApplicationData other = (ApplicationData) that;
        // Objects.equals treats two nulls as equal, so two instances with neither form set are
        // equal. A null and an empty set are not.
        if (!Objects.equals(keysOnly, other.keysOnly)) {
            return false;
        }
        if (!Objects.equals(fullMap, other.fullMap)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(keysOnly, fullMap);
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        while (true) {
            // Each pass reads one field header, and a header typed as stop ends the struct.
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
            case 1:
                if (field.type != TType.SET) {
                    // A field 1 that arrives with another wire type is skipped whole, and keysOnly
                    // keeps whatever it held before.
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                TSet set = protocol.readSetBegin();
                // The set is presized to the announced count. Duplicate strings in the stream
                // collapse, so the set can end smaller than set.size.
                this.keysOnly = new HashSet<>(set.size);
                for (int i = 0; i < set.size; i++) {
                    this.keysOnly.add(protocol.readString());
                }
                break;
            case 2:
                if (field.type != TType.MAP) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                TMap map = protocol.readMapBegin();
                // A key that repeats in the stream keeps the value read last, because put replaces
                // the earlier one.
                this.fullMap = new HashMap<>(map.size);
                for (int i = 0; i < map.size; i++) {
                    String key = protocol.readString();
                    this.fullMap.put(key, protocol.readString());
                }
                break;
            default:
                // Unknown ids are skipped whole so that the fields after them still parse.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        // A collection is written only when it is non-null, so an instance with neither form set
        // writes just the stop byte.
        if (isSetKeysOnly()) {
            protocol.writeFieldBegin(KEYS_ONLY_FIELD_DESC);
            ((TBinaryProtocol) protocol).writeByte((byte) 11);
            ((TBinaryProtocol) protocol).writeI32(keysOnly.size());
            // Each key goes out as a string, in the HashSet's iteration order, which is not fixed.
            for (String element : keysOnly) {
                protocol.writeString(element);
            }
        }
        if (isSetFullMap()) {
            protocol.writeFieldBegin(FULL_MAP_FIELD_DESC);
            ((TBinaryProtocol) protocol).writeByte((byte) 11);
            ((TBinaryProtocol) protocol).writeByte((byte) 11);
            ((TBinaryProtocol) protocol).writeI32(fullMap.size());
            // Each entry is written as key then value, matching the key-then-value reads in read.
            for (Map.Entry<String, String> entry : fullMap.entrySet()) {
                protocol.writeString(entry.getKey());
                protocol.writeString(entry.getValue());
            }
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
