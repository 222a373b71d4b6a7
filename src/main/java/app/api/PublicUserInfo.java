/*
 * Carries a user's public record of five optional fields and converts it to and from a Thrift
 * protocol, keyed by field id. read takes one field header at a time until the STOP marker. It
 * stores each value whose id and wire type match, and skips any other value. write sends only the
 * fields that are set, in ascending id order, and then a stop marker. Strings count as absent when
 * null, but the int userId cannot be null, so a flag in __isset_vector records whether it holds a
 * real value.
 */
package app.api;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** What anyone may learn about a user: id, name and where the user's notes are served. */
public class PublicUserInfo implements TBase<PublicUserInfo>, Serializable {
    /**
     * Each descriptor supplies the name, wire type and id written before a value. Ids 1 to 5 must
     * stay equal to the case labels in read, or values written here are skipped when read back.
     */
    private static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short) 1);
    private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 2);
    private static final TField NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", TType.STRING, (short) 3);
    private static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", TType.STRING, (short) 4);
    private static final TField SHARD_ID_FIELD_DESC = new TField("shardId", TType.STRING, (short) 5);

    private int userId;
    private String username;
    private String noteStoreUrl;
    private String webApiUrlPrefix;
    private String shardId;
    /**
     * Slot 0 belongs to userId. It starts false, so a new object's default id of 0 is not written
     * until setUserId or read raises the flag.
     */
    private boolean[] __isset_vector = new boolean[1];

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
        // Even setUserId(0) raises the flag, so an explicit 0 is then written, unlike an id that
        // was never set.
        this.__isset_vector[0] = true;
    }

    public boolean isSetUserId() {
        return this.__isset_vector[0];
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Passing null clears the username, because isSetUsername and write both test for null.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSetUsername() {
        return this.username != null;
    }

    public String getNoteStoreUrl() {
        return this.noteStoreUrl;
    }

    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

    public boolean isSetNoteStoreUrl() {
        return this.noteStoreUrl != null;
    }

    public String getWebApiUrlPrefix() {
        return this.webApiUrlPrefix;
    }

    public void setWebApiUrlPrefix(String webApiUrlPrefix) {
        this.webApiUrlPrefix = webApiUrlPrefix;
    }

    public boolean isSetWebApiUrlPrefix() {
        return this.webApiUrlPrefix != null;
    }

    public String getShardId() {
        return this.shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Fields may arrive in any order and any of them may be missing. The loop ends only at the
        // STOP header.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    // The wire type must be I32 as well as the id matching. A field 1 of another
                    // type is skipped whole and leaves both the value and the flag unchanged.
                    if (field.type == TType.I32) {
                        this.userId = protocol.readI32();
                        this.__isset_vector[0] = true;
                    } else {
                        // skip consumes the whole value of that type, nested contents included, so
                        // the next readFieldBegin starts at a field header.
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.username = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.noteStoreUrl = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.webApiUrlPrefix = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.shardId = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids this class does not know are skipped, so a reader meeting extra fields still
                // fills the ones it knows.
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // Unset fields are left out rather than written as defaults. For example, with only the
        // username set, the output is field 2 followed by the stop marker.
        if (isSetUserId()) {
            protocol.writeFieldBegin(USER_ID_FIELD_DESC);
            protocol.writeI32(this.userId);
        }
        if (isSetUsername()) {
            protocol.writeFieldBegin(USERNAME_FIELD_DESC);
            protocol.writeString(this.username);
        }
        if (isSetNoteStoreUrl()) {
            protocol.writeFieldBegin(NOTE_STORE_URL_FIELD_DESC);
            protocol.writeString(this.noteStoreUrl);
        }
        if (isSetWebApiUrlPrefix()) {
            protocol.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
            protocol.writeString(this.webApiUrlPrefix);
        }
        // The shard id follows the same null-means-absent rule as the other strings.
        if (this.shardId != null) {
            protocol.writeFieldBegin(SHARD_ID_FIELD_DESC);
            protocol.writeString(this.shardId);
        }
        // This marker ends the reader's loop, so a stream without it cannot be read as a finished
        // record.
        protocol.writeFieldStop();
    }
}
