/*
 * Carries a list of type-ahead suggestions across a Thrift protocol: read builds the list from
 * field 1 and has each TypeAheadSuggestion read its own struct, and write sends the list back the
 * same way, each element writing itself. A missing field 1 leaves the list null, and a null list
 * is left out on write.
 */
package app.notestore.client;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/** The suggestions for a search being typed. */
public class TypeAheadResult implements TBase<TypeAheadResult> {
    private static final TField TYPE_AHEAD_SUGGESTIONS_FIELD = new TField("typeAheadSuggestions", TType.LIST, (short) 1);

    private List<TypeAheadSuggestion> typeAheadSuggestions;

    public List<TypeAheadSuggestion> getTypeAheadSuggestions() {
        return typeAheadSuggestions;
    }

    public void setTypeAheadSuggestions(List<TypeAheadSuggestion> typeAheadSuggestions) {
        this.typeAheadSuggestions = typeAheadSuggestions;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        for (TField field = protocol.readFieldBegin(); field.type != TType.STOP; field = protocol.readFieldBegin()) {
            if (field.id == 1 && field.type == TType.LIST) {
                TList list = protocol.readListBegin();
                // When field 1 arrives, the list is replaced rather than appended to, and the
                // declared element count sets its starting capacity.
                typeAheadSuggestions = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    TypeAheadSuggestion suggestion = new TypeAheadSuggestion();
                    suggestion.read(protocol);
                    typeAheadSuggestions.add(suggestion);
                }
            } else {
                // Any other field is skipped so the stream stays aligned and the loop goes on to
                // the next field. This includes field 1 when it arrives with a type other than
                // list.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // A null list writes only the stop marker. An empty list still writes field 1 with a size
        // of 0.
        if (typeAheadSuggestions != null) {
            protocol.writeFieldBegin(TYPE_AHEAD_SUGGESTIONS_FIELD);
            protocol.writeListBegin(new TList(TType.STRUCT, typeAheadSuggestions.size()));
            for (TypeAheadSuggestion suggestion : typeAheadSuggestions) {
                suggestion.write(protocol);
            }
        }
        protocol.writeFieldStop();
    }
}
