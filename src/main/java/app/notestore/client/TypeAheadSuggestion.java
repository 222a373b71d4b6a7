/*
 * Holds the text of one suggestion and moves it through a Thrift protocol as string field 1.
 * TypeAheadResult reads and writes each element of its list through these read and write methods.
 */
package app.notestore.client;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** One suggestion of what the user may be typing. */
public class TypeAheadSuggestion implements TBase<TypeAheadSuggestion> {
    private static final TField SUGGESTION_TEXT_FIELD = new TField("suggestionText", TType.STRING, (short) 1);

    private String suggestionText;

    public String getSuggestionText() {
        return suggestionText;
    }

    public void setSuggestionText(String suggestionText) {
        this.suggestionText = suggestionText;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        for (TField field = protocol.readFieldBegin(); field.type != TType.STOP; field = protocol.readFieldBegin()) {
            // Only field 1 with string type sets the text, and a repeated field 1 keeps the last
            // value. Every other field is skipped, including field 1 with another type.
            if (field.id == 1 && field.type == TType.STRING) {
                suggestionText = protocol.readString();
            } else {
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // A null text writes only the stop marker.
        if (suggestionText != null) {
            protocol.writeFieldBegin(SUGGESTION_TEXT_FIELD);
            protocol.writeString(suggestionText);
        }
        protocol.writeFieldStop();
    }
}
