package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** What the current user may not do with a note. */
public class NoteRestrictions implements TBase<NoteRestrictions>, Serializable {
    private static final TField NO_UPDATE_TITLE_FIELD_DESC = new TField("noUpdateTitle", TType.BOOL, (short) 1);
    private static final TField NO_UPDATE_CONTENT_FIELD_DESC = new TField("noUpdateContent", TType.BOOL, (short) 2);
    private static final TField NO_EMAIL_FIELD_DESC = new TField("noEmail", TType.BOOL, (short) 3);
    private static final TField NO_SHARE_FIELD_DESC = new TField("noShare", TType.BOOL, (short) 4);
    private static final TField NO_SHARE_PUBLICLY_FIELD_DESC = new TField("noSharePublicly", TType.BOOL, (short) 5);

    private boolean noUpdateTitle;
    private boolean noUpdateContent;
    private boolean noEmail;
    private boolean noShare;
    private boolean noSharePublicly;
    private boolean[] __isset_vector = new boolean[5];

    public NoteRestrictions() {
    }

    /** A deep copy of other. */
    public NoteRestrictions(NoteRestrictions other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.noUpdateTitle = other.noUpdateTitle;
        this.noUpdateContent = other.noUpdateContent;
        this.noEmail = other.noEmail;
        this.noShare = other.noShare;
        this.noSharePublicly = other.noSharePublicly;
    }

    public boolean isNoUpdateTitle() {
        return this.noUpdateTitle;
    }

    public void setNoUpdateTitle(boolean noUpdateTitle) {
        this.noUpdateTitle = noUpdateTitle;
        this.__isset_vector[0] = true;
    }

    public boolean isSetNoUpdateTitle() {
        return this.__isset_vector[0];
    }

    public boolean isNoUpdateContent() {
        return this.noUpdateContent;
    }

    public void setNoUpdateContent(boolean noUpdateContent) {
        this.noUpdateContent = noUpdateContent;
        this.__isset_vector[1] = true;
    }

    public boolean isSetNoUpdateContent() {
        return this.__isset_vector[1];
    }

    public boolean isNoEmail() {
        return this.noEmail;
    }

    public void setNoEmail(boolean noEmail) {
        this.noEmail = noEmail;
        this.__isset_vector[2] = true;
    }

    public boolean isSetNoEmail() {
        return this.__isset_vector[2];
    }

    public boolean isNoShare() {
        return this.noShare;
    }

    public void setNoShare(boolean noShare) {
        this.noShare = noShare;
        this.__isset_vector[3] = true;
    }

    public boolean isSetNoShare() {
        return this.__isset_vector[3];
    }

    public boolean isNoSharePublicly() {
        return this.noSharePublicly;
    }

    public void setNoSharePublicly(boolean noSharePublicly) {
        this.noSharePublicly = noSharePublicly;
        this.__isset_vector[4] = true;
    }

    public boolean isSetNoSharePublicly() {
        return this.__isset_vector[4];
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NoteRestrictions)) {
            return false;
        }
        NoteRestrictions that = (NoteRestrictions) obj;
        if (isSetNoUpdateTitle() != that.isSetNoUpdateTitle() || isSetNoUpdateTitle() && !(this.noUpdateTitle == that.noUpdateTitle)) {
            return false;
        }
        if (isSetNoUpdateContent() != that.isSetNoUpdateContent() || isSetNoUpdateContent() && !(this.noUpdateContent == that.noUpdateContent)) {
            return false;
        }
        if (isSetNoEmail() != that.isSetNoEmail() || isSetNoEmail() && !(this.noEmail == that.noEmail)) {
            return false;
        }
        if (isSetNoShare() != that.isSetNoShare() || isSetNoShare() && !(this.noShare == that.noShare)) {
            return false;
        }
        if (isSetNoSharePublicly() != that.isSetNoSharePublicly() || isSetNoSharePublicly() && !(this.noSharePublicly == that.noSharePublicly)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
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
                    if (field.type == TType.BOOL) {
                        this.noUpdateTitle = protocol.readBool();
                        this.__isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.BOOL) {
                        this.noUpdateContent = protocol.readBool();
                        this.__isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.BOOL) {
                        this.noEmail = protocol.readBool();
                        this.__isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.BOOL) {
                        this.noShare = protocol.readBool();
                        this.__isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.BOOL) {
                        this.noSharePublicly = protocol.readBool();
                        this.__isset_vector[4] = true;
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
        if (isSetNoUpdateTitle()) {
            protocol.writeFieldBegin(NO_UPDATE_TITLE_FIELD_DESC);
            protocol.writeBool(this.noUpdateTitle);
        }
        if (isSetNoUpdateContent()) {
            protocol.writeFieldBegin(NO_UPDATE_CONTENT_FIELD_DESC);
            protocol.writeBool(this.noUpdateContent);
        }
        if (isSetNoEmail()) {
            protocol.writeFieldBegin(NO_EMAIL_FIELD_DESC);
            protocol.writeBool(this.noEmail);
        }
        if (isSetNoShare()) {
            protocol.writeFieldBegin(NO_SHARE_FIELD_DESC);
            protocol.writeBool(this.noShare);
        }
        if (isSetNoSharePublicly()) {
            protocol.writeFieldBegin(NO_SHARE_PUBLICLY_FIELD_DESC);
            protocol.writeBool(this.noSharePublicly);
        }
        protocol.writeFieldStop();
    }
}
