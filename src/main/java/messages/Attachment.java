/*
 * Carries one shared note or notebook reference through the Thrift wire format. read walks the
 * incoming fields until the STOP marker and assigns each one by its id and wire type. write emits
 * the fields in id order and then STOP. The TField constants hold each member's id and type, and
 * read checks the same ids as literal numbers, so a change to one must be matched in the other.
 * Message also uses writeString to emit its optional body.
 */
package messages;

import attachment.AttachmentType;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A note or notebook shared in a chat message: where it lives (its owner, shard and note store)
 * and what the message shows of it (title and snippet).
 */
public class Attachment implements TBase<Attachment> {
    /**
     * Ids 1 to 8 fix each member's place on the wire: type (3) and userId (7) are I32, and the
     * other six are STRING.
     */
    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);
    private static final TField SHARD_ID_FIELD = new TField("shardId", TType.STRING, (short) 2);
    private static final TField TYPE_FIELD = new TField("type", TType.I32, (short) 3);
    private static final TField TITLE_FIELD = new TField("title", TType.STRING, (short) 4);
    private static final TField SNIPPET_FIELD = new TField("snippet", TType.STRING, (short) 5);
    private static final TField NOTE_STORE_URL_FIELD = new TField("noteStoreUrl", TType.STRING, (short) 6);
    private static final TField USER_ID_FIELD = new TField("userId", TType.I32, (short) 7);
    private static final TField WEB_PREFIX_URL_FIELD = new TField("webPrefixUrl", TType.STRING, (short) 8);

    private String guid;
    private String shardId;
    private AttachmentType type;
    private String title;
    private String snippet;
    private String noteStoreUrl;
    /**
     * A primitive with no unset state, so it is written every time, as 0 when never set; a read
     * without field 7 leaves it as it was.
     */
    private int userId;
    private String webPrefixUrl;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getShardId() {
        return shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    public AttachmentType getType() {
        return type;
    }

    public void setType(AttachmentType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getWebPrefixUrl() {
        return webPrefixUrl;
    }

    public void setWebPrefixUrl(String webPrefixUrl) {
        this.webPrefixUrl = webPrefixUrl;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Only fields present in the stream are assigned, and the rest keep whatever this object
        // already held, so a fresh instance is needed to get null or 0 for absent fields.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // String-typed fields other than the two I32 ids share one readString and a switch on
            // the id; ids 3 and 7 are kept out here, so they can only be read as I32 below.
            if (field.type == TType.STRING && field.id != 3 && field.id != 7 && field.id <= 8) {
                String value = protocol.readString();
                switch (field.id) {
                    case 1: guid = value; break;
                    case 2: shardId = value; break;
                    case 4: title = value; break;
                    case 5: snippet = value; break;
                    case 6: noteStoreUrl = value; break;
                    default: webPrefixUrl = value;
                }
            } else if (field.id == 3 && field.type == TType.I32) {
                type = AttachmentType.findByValue(protocol.readI32());
            } else if (field.id == 7 && field.type == TType.I32) {
                userId = protocol.readI32();
            } else {
                // A field with an unknown id or an unexpected wire type is skipped whole, so the
                // next readFieldBegin starts at the following field; the depth limit of
                // Integer.MAX_VALUE sets no practical bound on nested skipping.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        writeString(protocol, GUID_FIELD, guid);
        writeString(protocol, SHARD_ID_FIELD, shardId);
        // type is written only when set, so an attachment without one reads back with type still
        // null.
        if (type != null) {
            protocol.writeFieldBegin(TYPE_FIELD);
            protocol.writeI32(type.getValue());
        }
        writeString(protocol, TITLE_FIELD, title);
        writeString(protocol, SNIPPET_FIELD, snippet);
        writeString(protocol, NOTE_STORE_URL_FIELD, noteStoreUrl);
        // userId is written every time, 0 included.
        protocol.writeFieldBegin(USER_ID_FIELD);
        protocol.writeI32(userId);
        writeString(protocol, WEB_PREFIX_URL_FIELD, webPrefixUrl);
        protocol.writeFieldStop();
    }

    /** Writes the field only when it has a value. */
    static void writeString(TProtocol protocol, TField field, String value) throws TException {
        // A null value leaves the field out entirely, while an empty string is still written as a
        // field.
        if (value != null) {
            protocol.writeFieldBegin(field);
            protocol.writeString(value);
        }
    }
}
