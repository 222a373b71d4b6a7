/*
 * Holds one notice entry with three flags and four strings, and converts it to and from the Thrift
 * binary encoding under field ids 1 to 7. A string field counts as present when it is non-null,
 * while the three booleans keep their presence in a separate flag array that the boolean setters
 * and read update. equals, read and write all go by that presence state, so a field is compared or
 * sent only when it is set. Fields are written in id order, and the struct ends with a stop byte.
 */
package app.api;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class NoticeItem implements TBase<NoticeItem> {
    /**
     * Each descriptor pairs a name with its wire type and id; write emits them in the order 1
     * through 7, and read matches incoming fields by these ids.
     */
    private static final TField SHOW_FIELD = new TField("isShow", TType.BOOL, (short) 1);
    private static final TField NEW_FIELD = new TField("isNew", TType.BOOL, (short) 2);
    private static final TField TEXT_FIELD = new TField("text", TType.STRING, (short) 3);
    private static final TField ICON_FIELD = new TField("icon", TType.STRING, (short) 4);
    private static final TField X2ICON_FIELD = new TField("x2icon", TType.STRING, (short) 5);
    private static final TField EVENT_LABEL_FIELD = new TField("eventLabel", TType.STRING, (short) 6);
    private static final TField VALID_FIELD = new TField("isValid", TType.BOOL, (short) 7);
    private String eventLabel;
    private String icon;
    /**
     * These false defaults are not presence: a new item reports all three booleans as unset.
     */
    private boolean isNew = false;
    private boolean isShow = false;
    private boolean isValid = false;
    private String text;
    private String x2icon;
    /**
     * Presence flags for the primitive booleans, which cannot be null: index 0 is isShow, 1 is
     * isNew and 2 is isValid.
     */
    private boolean[] issetVector = new boolean[3];

    public NoticeItem() {
    }

    /**
     * Two items are equal when every field is either unset in both or set in both with equal
     * values. Example: an item with isShow set to false and another with isShow never set are not
     * equal, even though both fields hold false.
     */
    public boolean equals(Object object) {
        if (!(object instanceof NoticeItem)) {
            return false;
        } else if (this == object) {
            return true;
        } else {
            NoticeItem other = (NoticeItem) object;
            boolean thisShowSet = isSetIsShow();
            boolean otherShowSet = other.isSetIsShow();
            // If exactly one side has the flag, the items differ; when neither has it, the stored
            // values are ignored.
            if (thisShowSet || otherShowSet) {
                if (!thisShowSet) {
                    return false;
                }
                if (!otherShowSet) {
                    return false;
                }
                if (this.isShow != other.isShow) {
                    return false;
                }
            }
            boolean thisSet = isSetIsNew();
            boolean otherSet = other.isSetIsNew();
            if (thisSet || otherSet) {
                if (!thisSet) {
                    return false;
                }
                if (!otherSet) {
                    return false;
                }
                if (this.isNew != other.isNew) {
                    return false;
                }
            }
            thisSet = isSetText();
            otherSet = other.isSetText();
            if (thisSet || otherSet) {
                if (!thisSet) {
                    return false;
                }
                if (!otherSet) {
                    return false;
                }
                // Both strings are non-null here, since isSetText was true for both sides.
                if (!this.text.equals(other.text)) {
                    return false;
                }
            }
            thisSet = isSetIcon();
            otherSet = other.isSetIcon();
            if (thisSet || otherSet) {
                if (!thisSet) {
                    return false;
                }
                if (!otherSet) {
                    return false;
                }
                if (!this.icon.equals(other.icon)) {
                    return false;
                }
            }
            thisSet = isSetX2icon();
            otherSet = other.isSetX2icon();
            if (thisSet || otherSet) {
                if (!thisSet) {
                    return false;
                }
                if (!otherSet) {
                    return false;
                }
                if (!this.x2icon.equals(other.x2icon)) {
                    return false;
                }
            }
            thisSet = isSetEventLabel();
            otherSet = other.isSetEventLabel();
            if (thisSet || otherSet) {
                if (!thisSet) {
                    return false;
                }
                if (!otherSet) {
                    return false;
                }
                if (!this.eventLabel.equals(other.eventLabel)) {
                    return false;
                }
            }
            thisSet = isSetIsValid();
            otherSet = other.isSetIsValid();
            if (thisSet || otherSet) {
                if (!thisSet) {
                    return false;
                }
                if (!otherSet) {
                    return false;
                }
                if (this.isValid != other.isValid) {
                    return false;
                }
            }
            return true;
        }
    }

    public String getEventLabel() {
        return this.eventLabel;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getText() {
        return this.text;
    }

    public String getX2icon() {
        return this.x2icon;
    }

    public boolean isIsNew() {
        return this.isNew;
    }

    public boolean isIsShow() {
        return this.isShow;
    }

    public boolean isIsValid() {
        return this.isValid;
    }

    /**
     * Presence of a string field is derived from null, so setting a string to null also marks it
     * unset.
     */
    public boolean isSetEventLabel() {
        return this.eventLabel != null;
    }

    public boolean isSetIcon() {
        return this.icon != null;
    }

    /**
     * Boolean presence comes from issetVector and not from the stored value, so a false that was
     * set differs from one that was never set.
     */
    public boolean isSetIsNew() {
        return this.issetVector[1];
    }

    public boolean isSetIsShow() {
        return this.issetVector[0];
    }

    public boolean isSetIsValid() {
        return this.issetVector[2];
    }

    public boolean isSetText() {
        return this.text != null;
    }

    public boolean isSetX2icon() {
        return this.x2icon != null;
    }

    /**
     * Reads fields until the stop marker. Fields absent from the input keep their current values,
     * so reading into a used instance merges rather than replaces.
     */
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case (short) 1:
                    // A known id with an unexpected type is skipped whole, leaving the field and
                    // its presence flag untouched.
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.isShow = protocol.readBool();
                    // Marking presence is what lets write and equals treat a received false as
                    // set.
                    setIsShowIsSet(true);
                    break;
                case (short) 2:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.isNew = protocol.readBool();
                    setIsNewIsSet(true);
                    break;
                case (short) 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.text = protocol.readString();
                    break;
                case (short) 4:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.icon = protocol.readString();
                    break;
                case (short) 5:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.x2icon = protocol.readString();
                    break;
                case (short) 6:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.eventLabel = protocol.readString();
                    break;
                case (short) 7:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.isValid = protocol.readBool();
                    setIsValidIsSet(true);
                    break;
                // Unknown ids are skipped, so input that carries extra fields still decodes;
                // Integer.MAX_VALUE puts no practical limit on nesting depth during the skip.
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    /**
     * Only false has an effect, clearing the string; passing true does not mark a null string as
     * present, since presence follows the value.
     */
    public void setEventLabelIsSet(boolean value) {
        if (!value) {
            this.eventLabel = null;
        }
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconIsSet(boolean value) {
        if (!value) {
            this.icon = null;
        }
    }

    /**
     * Boolean setters store the value and mark it present; calling setIsNewIsSet(false) afterwards
     * hides the value from write and equals without resetting it.
     */
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
        setIsNewIsSet(true);
    }

    /**
     * Index 1 of issetVector; setting it false makes write omit isNew and equals ignore its value.
     */
    public void setIsNewIsSet(boolean value) {
        this.issetVector[1] = value;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
        setIsShowIsSet(true);
    }

    public void setIsShowIsSet(boolean value) {
        this.issetVector[0] = value;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
        setIsValidIsSet(true);
    }

    public void setIsValidIsSet(boolean value) {
        this.issetVector[2] = value;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextIsSet(boolean value) {
        if (!value) {
            this.text = null;
        }
    }

    public void setX2icon(String x2icon) {
        this.x2icon = x2icon;
    }

    public void setX2iconIsSet(boolean value) {
        if (!value) {
            this.x2icon = null;
        }
    }

    /**
     * Emits only present fields, in id order. Booleans go out as one byte, 1 or 0, written through
     * a TBinaryProtocol cast, so this method needs that protocol.
     */
    public void write(TProtocol protocol) throws TException {
        if (isSetIsShow()) {
            protocol.writeFieldBegin(SHOW_FIELD);
            ((TBinaryProtocol) protocol).writeByte((byte) (this.isShow ? 1 : 0));
        }
        if (isSetIsNew()) {
            protocol.writeFieldBegin(NEW_FIELD);
            ((TBinaryProtocol) protocol).writeByte((byte) (this.isNew ? 1 : 0));
        }
        if (isSetText()) {
            protocol.writeFieldBegin(TEXT_FIELD);
            protocol.writeString(this.text);
        }
        if (isSetIcon()) {
            protocol.writeFieldBegin(ICON_FIELD);
            protocol.writeString(this.icon);
        }
        if (isSetX2icon()) {
            protocol.writeFieldBegin(X2ICON_FIELD);
            protocol.writeString(this.x2icon);
        }
        if (isSetEventLabel()) {
            protocol.writeFieldBegin(EVENT_LABEL_FIELD);
            protocol.writeString(this.eventLabel);
        }
        if (isSetIsValid()) {
            protocol.writeFieldBegin(VALID_FIELD);
            ((TBinaryProtocol) protocol).writeByte((byte) (this.isValid ? 1 : 0));
        }
        // field stop marker
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }

    /**
     * Returns 0 for every instance, so equal items always share a hash code, as equals requires.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
