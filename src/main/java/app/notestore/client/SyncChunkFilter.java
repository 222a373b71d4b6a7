package app.notestore.client;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** Which kinds of item a sync chunk carries. */
public class SyncChunkFilter implements TBase<SyncChunkFilter>, Serializable {
    private static final TField INCLUDE_NOTES_FIELD_DESC = new TField("includeNotes", TType.BOOL, (short) 1);
    private static final TField INCLUDE_NOTE_RESOURCES_FIELD_DESC = new TField("includeNoteResources", TType.BOOL, (short) 2);
    private static final TField INCLUDE_NOTE_ATTRIBUTES_FIELD_DESC = new TField("includeNoteAttributes", TType.BOOL, (short) 3);
    private static final TField INCLUDE_NOTEBOOKS_FIELD_DESC = new TField("includeNotebooks", TType.BOOL, (short) 4);
    private static final TField INCLUDE_TAGS_FIELD_DESC = new TField("includeTags", TType.BOOL, (short) 5);
    private static final TField INCLUDE_EXPUNGED_FIELD_DESC = new TField("includeExpunged", TType.BOOL, (short) 6);
    private static final TField INCLUDE_RESOURCES_FIELD_DESC = new TField("includeResources", TType.BOOL, (short) 7);

    private boolean includeNotes;
    private boolean includeNoteResources;
    private boolean includeNoteAttributes;
    private boolean includeNotebooks;
    private boolean includeTags;
    private boolean includeExpunged;
    private boolean includeResources;
    private boolean[] __isset_vector = new boolean[7];

    public boolean isIncludeNotes() {
        return this.includeNotes;
    }

    public void setIncludeNotes(boolean includeNotes) {
        this.includeNotes = includeNotes;
        this.__isset_vector[0] = true;
    }

    public boolean isSetIncludeNotes() {
        return this.__isset_vector[0];
    }

    public boolean isIncludeNoteResources() {
        return this.includeNoteResources;
    }

    public void setIncludeNoteResources(boolean includeNoteResources) {
        this.includeNoteResources = includeNoteResources;
        this.__isset_vector[1] = true;
    }

    public boolean isSetIncludeNoteResources() {
        return this.__isset_vector[1];
    }

    public boolean isIncludeNoteAttributes() {
        return this.includeNoteAttributes;
    }

    public void setIncludeNoteAttributes(boolean includeNoteAttributes) {
        this.includeNoteAttributes = includeNoteAttributes;
        this.__isset_vector[2] = true;
    }

    public boolean isSetIncludeNoteAttributes() {
        return this.__isset_vector[2];
    }

    public boolean isIncludeNotebooks() {
        return this.includeNotebooks;
    }

    public void setIncludeNotebooks(boolean includeNotebooks) {
        this.includeNotebooks = includeNotebooks;
        this.__isset_vector[3] = true;
    }

    public boolean isSetIncludeNotebooks() {
        return this.__isset_vector[3];
    }

    public boolean isIncludeTags() {
        return this.includeTags;
    }

    public void setIncludeTags(boolean includeTags) {
        this.includeTags = includeTags;
        this.__isset_vector[4] = true;
    }

    public boolean isSetIncludeTags() {
        return this.__isset_vector[4];
    }

    public boolean isIncludeExpunged() {
        return this.includeExpunged;
    }

    public void setIncludeExpunged(boolean includeExpunged) {
        this.includeExpunged = includeExpunged;
        this.__isset_vector[5] = true;
    }

    public boolean isSetIncludeExpunged() {
        return this.__isset_vector[5];
    }

    public boolean isIncludeResources() {
        return this.includeResources;
    }

    public void setIncludeResources(boolean includeResources) {
        this.includeResources = includeResources;
        this.__isset_vector[6] = true;
    }

    public boolean isSetIncludeResources() {
        return this.__isset_vector[6];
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
                        this.includeNotes = protocol.readBool();
                        this.__isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.BOOL) {
                        this.includeNoteResources = protocol.readBool();
                        this.__isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.BOOL) {
                        this.includeNoteAttributes = protocol.readBool();
                        this.__isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.BOOL) {
                        this.includeNotebooks = protocol.readBool();
                        this.__isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.BOOL) {
                        this.includeTags = protocol.readBool();
                        this.__isset_vector[4] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.BOOL) {
                        this.includeExpunged = protocol.readBool();
                        this.__isset_vector[5] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.BOOL) {
                        this.includeResources = protocol.readBool();
                        this.__isset_vector[6] = true;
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
        if (isSetIncludeNotes()) {
            protocol.writeFieldBegin(INCLUDE_NOTES_FIELD_DESC);
            protocol.writeBool(this.includeNotes);
        }
        if (isSetIncludeNoteResources()) {
            protocol.writeFieldBegin(INCLUDE_NOTE_RESOURCES_FIELD_DESC);
            protocol.writeBool(this.includeNoteResources);
        }
        if (isSetIncludeNoteAttributes()) {
            protocol.writeFieldBegin(INCLUDE_NOTE_ATTRIBUTES_FIELD_DESC);
            protocol.writeBool(this.includeNoteAttributes);
        }
        if (isSetIncludeNotebooks()) {
            protocol.writeFieldBegin(INCLUDE_NOTEBOOKS_FIELD_DESC);
            protocol.writeBool(this.includeNotebooks);
        }
        if (isSetIncludeTags()) {
            protocol.writeFieldBegin(INCLUDE_TAGS_FIELD_DESC);
            protocol.writeBool(this.includeTags);
        }
        if (isSetIncludeExpunged()) {
            protocol.writeFieldBegin(INCLUDE_EXPUNGED_FIELD_DESC);
            protocol.writeBool(this.includeExpunged);
        }
        if (isSetIncludeResources()) {
            protocol.writeFieldBegin(INCLUDE_RESOURCES_FIELD_DESC);
            protocol.writeBool(this.includeResources);
        }
        protocol.writeFieldStop();
    }
}
