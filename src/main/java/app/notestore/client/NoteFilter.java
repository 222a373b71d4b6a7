/*
 * Describes a note search and serialises it with Thrift. Object-valued fields count as set when
 * non-null. The three primitive fields (order, ascending, inactive) keep a separate flag beside
 * the value, because an int or boolean has no null; their setters and read raise that flag. write
 * emits only the fields whose isSet method returns true, in id order, then a stop marker. read
 * fills fields from headers until that marker, skipping unknown ids and mismatched types.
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

/** Which notes a search of the note store returns, and in what order. */
public class NoteFilter implements TBase<NoteFilter> {
    /**
     * Field ids and wire types that read matches against. searchContextBytes is declared with the
     * string wire type because Thrift carries binary data under that type; read and write still
     * treat it as raw bytes.
     */
    private static final TField ORDER_FIELD = new TField("order", TType.I32, (short) 1);
    private static final TField ASCENDING_FIELD = new TField("ascending", TType.BOOL, (short) 2);
    private static final TField WORDS_FIELD = new TField("words", TType.STRING, (short) 3);
    private static final TField NOTEBOOK_GUID_FIELD = new TField("notebookGuid", TType.STRING, (short) 4);
    private static final TField TAG_GUIDS_FIELD = new TField("tagGuids", TType.LIST, (short) 5);
    private static final TField TIME_ZONE_FIELD = new TField("timeZone", TType.STRING, (short) 6);
    private static final TField INACTIVE_FIELD = new TField("inactive", TType.BOOL, (short) 7);
    private static final TField EMPHASIZED_FIELD = new TField("emphasized", TType.STRING, (short) 8);
    private static final TField SEARCH_CONTEXT_BYTES_FIELD = new TField("searchContextBytes", TType.STRING, (short) 9);

    /**
     * Has no meaning on its own until orderIsSet is true. The default 0 from construction is never
     * written, because write checks the flag rather than the value.
     */
    private int order;
    /**
     * Raised by setOrder and by read. No method here lowers it, so once set, order stays part of
     * every later write.
     */
    private boolean orderIsSet;
    private boolean ascending;
    private boolean ascendingIsSet;
    private String words;
    private String notebookGuid;
    private List<String> tagGuids;
    private String timeZone;
    /**
     * Follows the same value-plus-flag pattern as order and ascending. A default false is not sent
     * unless inactiveIsSet has been raised.
     */
    private boolean inactive;
    private boolean inactiveIsSet;
    private String emphasized;
    /**
     * Stored by reference, so later changes to the caller's array alter what write sends.
     */
    private byte[] searchContextBytes;

    public int getOrder() {
        return order;
    }

    /**
     * Any value, including 0, raises the flag. So setOrder(0) differs from never calling it: the
     * first writes field 1 with 0, the second omits field 1.
     */
    public void setOrder(int order) {
        this.order = order;
        this.orderIsSet = true;
    }

    public boolean isSetOrder() {
        return orderIsSet;
    }

    public boolean isAscending() {
        return ascending;
    }

    /**
     * setAscending(false) still marks the field present, so false is sent explicitly rather than
     * left out.
     */
    public void setAscending(boolean ascending) {
        this.ascending = ascending;
        this.ascendingIsSet = true;
    }

    public boolean isSetAscending() {
        return ascendingIsSet;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public boolean isSetWords() {
        return words != null;
    }

    public String getNotebookGuid() {
        return notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public boolean isSetNotebookGuid() {
        return notebookGuid != null;
    }

    public List<String> getTagGuids() {
        return tagGuids;
    }

    /**
     * Keeps the caller's list rather than a copy. An empty list is set and is written as a list of
     * count 0.
     */
    public void setTagGuids(List<String> tagGuids) {
        this.tagGuids = tagGuids;
    }

    public boolean isSetTagGuids() {
        return tagGuids != null;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isSetTimeZone() {
        return timeZone != null;
    }

    public boolean isInactive() {
        return inactive;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
        this.inactiveIsSet = true;
    }

    public boolean isSetInactive() {
        return inactiveIsSet;
    }

    public String getEmphasized() {
        return emphasized;
    }

    public void setEmphasized(String emphasized) {
        this.emphasized = emphasized;
    }

    public boolean isSetEmphasized() {
        return emphasized != null;
    }

    public byte[] getSearchContextBytes() {
        return searchContextBytes;
    }

    public void setSearchContextBytes(byte[] searchContextBytes) {
        this.searchContextBytes = searchContextBytes;
    }

    public boolean isSetSearchContextBytes() {
        return searchContextBytes != null;
    }

    /**
     * A field is assigned only when its id and type both match. For the primitive fields, read
     * also raises the flag, mirroring the setters, so isSet stays true after a round trip. Fields
     * missing from the stream keep their prior values and flags. A repeated id overwrites the
     * earlier value.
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
                    if (field.type == TType.I32) {
                        this.order = protocol.readI32();
                        this.orderIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.BOOL) {
                        this.ascending = protocol.readBool();
                        this.ascendingIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.words = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.notebookGuid = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        // Built fresh with the header's count as its initial capacity, replacing
                        // any earlier list. For example, a count of 3 reads three strings.
                        this.tagGuids = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            this.tagGuids.add(protocol.readString());
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.timeZone = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.BOOL) {
                        this.inactive = protocol.readBool();
                        this.inactiveIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRING) {
                        this.emphasized = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Field 9 arrives with the string wire type but is read as raw bytes, so its
                // content is kept byte for byte and not decoded as text.
                case 9:
                    if (field.type == TType.STRING) {
                        this.searchContextBytes = protocol.readBinary();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Writes set fields in id order, then stop. For example, with setOrder(2), setAscending(false)
     * and words set, the output is field 1 = 2, field 2 = false, field 3 = the words, then stop.
     * The unset flags and null references leave every other field out.
     */
    @Override
    public void write(TProtocol protocol) throws TException {

        if (isSetOrder()) {
            protocol.writeFieldBegin(ORDER_FIELD);
            protocol.writeI32(order);
        }
        if (isSetAscending()) {
            protocol.writeFieldBegin(ASCENDING_FIELD);
            protocol.writeBool(ascending);
        }
        if (isSetWords()) {
            protocol.writeFieldBegin(WORDS_FIELD);
            protocol.writeString(words);
        }
        if (isSetNotebookGuid()) {
            protocol.writeFieldBegin(NOTEBOOK_GUID_FIELD);
            protocol.writeString(notebookGuid);
        }
        if (isSetTagGuids()) {
            protocol.writeFieldBegin(TAG_GUIDS_FIELD);
            // The count in the header comes from size() and must match the strings that follow,
            // since read takes exactly that many.
            protocol.writeListBegin(new TList(TType.STRING, tagGuids.size()));
            for (String element : tagGuids) {
                protocol.writeString(element);
            }
        }
        if (isSetTimeZone()) {
            protocol.writeFieldBegin(TIME_ZONE_FIELD);
            protocol.writeString(timeZone);
        }
        if (isSetInactive()) {
            protocol.writeFieldBegin(INACTIVE_FIELD);
            protocol.writeBool(inactive);
        }
        if (isSetEmphasized()) {
            protocol.writeFieldBegin(EMPHASIZED_FIELD);
            protocol.writeString(emphasized);
        }
        if (isSetSearchContextBytes()) {
            protocol.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD);
            protocol.writeBinary(searchContextBytes);
        }
        protocol.writeFieldStop();
    }
}
