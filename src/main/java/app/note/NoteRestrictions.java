/*
 * Holds five yes/no restrictions on a note, covering title updates, content updates, e-mailing,
 * sharing and public sharing, and reads and writes them as a Thrift struct with field ids 1 to 5.
 * Each member is a boolean, so presence is kept in a five-slot flag array that the setters and
 * read raise, and an unset restriction stays distinct from one set to false. write emits only
 * present flags, each as a single byte, and closes with the zero STOP byte that read's loop waits
 * for.
 */
package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.Objects;

/**
 * What may not be done with a note.
 */
public class NoteRestrictions implements TBase<NoteRestrictions>, Serializable {
    private static final TField NO_UPDATE_TITLE_FIELD_DESC = new TField("noUpdateTitle", TType.BOOL, (short) 1);
    private static final TField NO_UPDATE_CONTENT_FIELD_DESC = new TField("noUpdateContent", TType.BOOL, (short) 2);
    private static final TField NO_EMAIL_FIELD_DESC = new TField("noEmail", TType.BOOL, (short) 3);
    private static final TField NO_SHARE_FIELD_DESC = new TField("noShare", TType.BOOL, (short) 4);
    private static final TField NO_SHARE_PUBLICLY_FIELD_DESC = new TField("noSharePublicly", TType.BOOL, (short) 5);

    /**
     * Slot i tracks field id i+1: 0 noUpdateTitle, 1 noUpdateContent, 2 noEmail, 3 noShare, 4
     * noSharePublicly. The setters and read raise slots, and nothing lowers them.
     */
    private boolean[] isSet = new boolean[5];
    private boolean noUpdateTitle;
    private boolean noUpdateContent;
    private boolean noEmail;
    private boolean noShare;
    private boolean noSharePublicly;

    public NoteRestrictions() {
    }

    public NoteRestrictions(NoteRestrictions other) {
        // Clones the flags so that the presence of the copy's fields can change independently of
        // the original.
        this.isSet = other.isSet.clone();
        this.noUpdateTitle = other.noUpdateTitle;
        this.noUpdateContent = other.noUpdateContent;
        this.noEmail = other.noEmail;
        this.noShare = other.noShare;
        this.noSharePublicly = other.noSharePublicly;
    }

    public boolean isNoUpdateTitle() {
        return noUpdateTitle;
    }

    public void setNoUpdateTitle(boolean noUpdateTitle) {
        this.noUpdateTitle = noUpdateTitle;
        // Calling the setter with false still raises the flag, so write then sends field 1 with a
        // 0 byte rather than omitting it.
        isSet[0] = true;
    }

    public boolean isSetNoUpdateTitle() {
        return isSet[0];
    }

    public boolean isNoUpdateContent() {
        return noUpdateContent;
    }

    public void setNoUpdateContent(boolean noUpdateContent) {
        this.noUpdateContent = noUpdateContent;
        isSet[1] = true;
    }

    public boolean isSetNoUpdateContent() {
        return isSet[1];
    }

    public boolean isNoEmail() {
        return noEmail;
    }

    public void setNoEmail(boolean noEmail) {
        this.noEmail = noEmail;
        isSet[2] = true;
    }

    public boolean isSetNoEmail() {
        return isSet[2];
    }

    public boolean isNoShare() {
        return noShare;
    }

    public void setNoShare(boolean noShare) {
        this.noShare = noShare;
        isSet[3] = true;
    }

    public boolean isSetNoShare() {
        return isSet[3];
    }

    public boolean isNoSharePublicly() {
        return noSharePublicly;
    }

    public void setNoSharePublicly(boolean noSharePublicly) {
        this.noSharePublicly = noSharePublicly;
        isSet[4] = true;
    }

    public boolean isSetNoSharePublicly() {
        return isSet[4];
    }


    /**
     * A restriction counts as equal when both sides leave it unset or both set it to the same
     * value; for example, noShare set to false on one side and never set on the other makes the
     * objects unequal, although isNoShare returns false for both.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof NoteRestrictions)) {
            return false;
        }
        NoteRestrictions other = (NoteRestrictions) that;
        if (isSetNoUpdateTitle() != other.isSetNoUpdateTitle() || (isSetNoUpdateTitle() && noUpdateTitle != other.noUpdateTitle)) {
            return false;
        }
        if (isSetNoUpdateContent() != other.isSetNoUpdateContent() || (isSetNoUpdateContent() && noUpdateContent != other.noUpdateContent)) {
            return false;
        }
        if (isSetNoEmail() != other.isSetNoEmail() || (isSetNoEmail() && noEmail != other.noEmail)) {
            return false;
        }
        if (isSetNoShare() != other.isSetNoShare() || (isSetNoShare() && noShare != other.noShare)) {
            return false;
        }
        if (isSetNoSharePublicly() != other.isSetNoSharePublicly() || (isSetNoSharePublicly() && noSharePublicly != other.noSharePublicly)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the values. Every assignment also raises the matching flag, so an unset
        // member still holds false and equal objects get equal hashes.
        return Objects.hash(noUpdateTitle, noUpdateContent, noEmail, noShare, noSharePublicly);
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        // Loops over field headers until STOP; members absent from the stream keep their current
        // value and flag.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
            case 1:
                // A field 1 that is not BOOL is skipped in full so the next header is read at the
                // right place, and noUpdateTitle is left untouched.
                if (field.type != TType.BOOL) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.noUpdateTitle = protocol.readBool();
                isSet[0] = true;
                break;
            case 2:
                if (field.type != TType.BOOL) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.noUpdateContent = protocol.readBool();
                isSet[1] = true;
                break;
            case 3:
                if (field.type != TType.BOOL) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.noEmail = protocol.readBool();
                isSet[2] = true;
                break;
            case 4:
                if (field.type != TType.BOOL) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.noShare = protocol.readBool();
                isSet[3] = true;
                break;
            case 5:
                if (field.type != TType.BOOL) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.noSharePublicly = protocol.readBool();
                isSet[4] = true;
                break;
            // Unknown ids are skipped, so extra fields from a wider struct do not stop the read.
            default:
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        // Each present flag is written as its header followed by one byte, 1 for true and 0 for
        // false. The byte goes through a cast, so the protocol must be a TBinaryProtocol, and any
        // other protocol type makes the cast throw ClassCastException.
        if (isSetNoUpdateTitle()) {
            protocol.writeFieldBegin(NO_UPDATE_TITLE_FIELD_DESC);
            ((TBinaryProtocol) protocol).writeByte((byte) (noUpdateTitle ? 1 : 0));
        }
        if (isSetNoUpdateContent()) {
            protocol.writeFieldBegin(NO_UPDATE_CONTENT_FIELD_DESC);
            ((TBinaryProtocol) protocol).writeByte((byte) (noUpdateContent ? 1 : 0));
        }
        if (isSetNoEmail()) {
            protocol.writeFieldBegin(NO_EMAIL_FIELD_DESC);
            ((TBinaryProtocol) protocol).writeByte((byte) (noEmail ? 1 : 0));
        }
        if (isSetNoShare()) {
            protocol.writeFieldBegin(NO_SHARE_FIELD_DESC);
            ((TBinaryProtocol) protocol).writeByte((byte) (noShare ? 1 : 0));
        }
        if (isSetNoSharePublicly()) {
            protocol.writeFieldBegin(NO_SHARE_PUBLICLY_FIELD_DESC);
            ((TBinaryProtocol) protocol).writeByte((byte) (noSharePublicly ? 1 : 0));
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
