/*
 * Describes a notebook linked from another account: its guid, share name, owner username, shard,
 * shared notebook global id, uri, note store and web API URLs, stack, business and owner ids, and
 * an update sequence number. All of them move to and from a Thrift protocol. The string fields
 * count as present when non-null. The three ints use the isSet array: index 0 for
 * updateSequenceNum, 1 for businessId and 2 for ownerUserId, each raised by its setter and by
 * read. read fills only fields found with matching id and type, write emits present fields in id
 * order, and equals compares a field only as far as presence allows.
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
 * A notebook of another account that this account has linked: where it lives and how it is shared.
 */
public class UserResult implements TBase<UserResult>, Serializable {
    /**
     * Ids 1 to 12 here must match the case labels in read. Changing one side alone makes read skip
     * that field as unknown or mistyped.
     */
    private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField SHARE_NAME_FIELD_DESC = new TField("shareName", TType.STRING, (short) 2);
    private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 3);
    private static final TField SHARD_ID_FIELD_DESC = new TField("shardId", TType.STRING, (short) 4);
    private static final TField SHARED_NOTEBOOK_GLOBAL_ID_FIELD_DESC = new TField("sharedNotebookGlobalId", TType.STRING, (short) 5);
    private static final TField URI_FIELD_DESC = new TField("uri", TType.STRING, (short) 6);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 7);
    private static final TField NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", TType.STRING, (short) 8);
    private static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", TType.STRING, (short) 9);
    private static final TField STACK_FIELD_DESC = new TField("stack", TType.STRING, (short) 10);
    private static final TField BUSINESS_ID_FIELD_DESC = new TField("businessId", TType.I32, (short) 11);
    private static final TField OWNER_USER_ID_FIELD_DESC = new TField("ownerUserId", TType.I32, (short) 12);

    /**
     * Three presence flags, one per int field, because an int cannot be null: index 0 is
     * updateSequenceNum, 1 is businessId, 2 is ownerUserId.
     */
    private boolean[] isSet = new boolean[3];
    private String guid;
    private String shareName;
    private String username;
    private String shardId;
    private String sharedNotebookGlobalId;
    private String uri;
    private int updateSequenceNum;
    private String noteStoreUrl;
    private String webApiUrlPrefix;
    private String stack;
    private int businessId;
    private int ownerUserId;

    public UserResult() {
    }

    public UserResult(UserResult other) {
        // Clones the flags so the copy's presence can change on its own. The strings are shared,
        // which suffices because Java strings cannot change.
        this.isSet = other.isSet.clone();
        this.guid = other.guid;
        this.shareName = other.shareName;
        this.username = other.username;
        this.shardId = other.shardId;
        this.sharedNotebookGlobalId = other.sharedNotebookGlobalId;
        this.uri = other.uri;
        this.updateSequenceNum = other.updateSequenceNum;
        this.noteStoreUrl = other.noteStoreUrl;
        this.webApiUrlPrefix = other.webApiUrlPrefix;
        this.stack = other.stack;
        this.businessId = other.businessId;
        this.ownerUserId = other.ownerUserId;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Passing null clears the guid, making isSetGuid false and leaving field 1 out of write. The
     * other string setters follow the same rule.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return guid != null;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public boolean isSetShareName() {
        return shareName != null;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSetUsername() {
        return username != null;
    }

    public String getShardId() {
        return shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    public boolean isSetShardId() {
        return shardId != null;
    }

    public String getSharedNotebookGlobalId() {
        return sharedNotebookGlobalId;
    }

    public void setSharedNotebookGlobalId(String sharedNotebookGlobalId) {
        this.sharedNotebookGlobalId = sharedNotebookGlobalId;
    }

    public boolean isSetSharedNotebookGlobalId() {
        return sharedNotebookGlobalId != null;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isSetUri() {
        return uri != null;
    }

    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    /**
     * Raises flag 0. This must stay in step with isSetUpdateSequenceNum and with case 7 in read,
     * which raises the same index.
     */
    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        isSet[0] = true;
    }

    public boolean isSetUpdateSequenceNum() {
        return isSet[0];
    }

    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

    public boolean isSetNoteStoreUrl() {
        return noteStoreUrl != null;
    }

    public String getWebApiUrlPrefix() {
        return webApiUrlPrefix;
    }

    public void setWebApiUrlPrefix(String webApiUrlPrefix) {
        this.webApiUrlPrefix = webApiUrlPrefix;
    }

    public boolean isSetWebApiUrlPrefix() {
        return webApiUrlPrefix != null;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public boolean isSetStack() {
        return stack != null;
    }

    /**
     * Passing false clears stack, so isSetStack turns false. Passing true leaves stack as it is,
     * since a string's presence comes only from its being non-null.
     */
    public void setStackIsSet(boolean value) {
        if (!value) {
            stack = null;
        }
    }

    public int getBusinessId() {
        return businessId;
    }

    /**
     * Raises flag 1. Once it is raised, an explicit 0 is sent and compared, unlike a businessId
     * that was never set.
     */
    public void setBusinessId(int businessId) {
        this.businessId = businessId;
        isSet[1] = true;
    }

    public boolean isSetBusinessId() {
        return isSet[1];
    }

    public int getOwnerUserId() {
        return ownerUserId;
    }

    /**
     * Raises flag 2, the slot that isSetOwnerUserId and case 12 in read also use.
     */
    public void setOwnerUserId(int ownerUserId) {
        this.ownerUserId = ownerUserId;
        isSet[2] = true;
    }

    public boolean isSetOwnerUserId() {
        return isSet[2];
    }


    @Override
    public boolean equals(Object that) {
        if (!(that instanceof UserResult)) {
            return false;
        }
        UserResult other = (UserResult) that;
        // Objects.equals treats two nulls as equal, so two results that both lack a guid match
        // here. The other string comparisons work the same way.
        if (!Objects.equals(guid, other.guid)) {
            return false;
        }
        if (!Objects.equals(shareName, other.shareName)) {
            return false;
        }
        if (!Objects.equals(username, other.username)) {
            return false;
        }
        if (!Objects.equals(shardId, other.shardId)) {
            return false;
        }
        if (!Objects.equals(sharedNotebookGlobalId, other.sharedNotebookGlobalId)) {
            return false;
        }
        if (!Objects.equals(uri, other.uri)) {
            return false;
        }
        // Compares the ints only when both are set. One result with updateSequenceNum set to 0 and
        // another unset differ, though both ints read 0.
        if (isSetUpdateSequenceNum() != other.isSetUpdateSequenceNum() || (isSetUpdateSequenceNum() && updateSequenceNum != other.updateSequenceNum)) {
            return false;
        }
        if (!Objects.equals(noteStoreUrl, other.noteStoreUrl)) {
            return false;
        }
        if (!Objects.equals(webApiUrlPrefix, other.webApiUrlPrefix)) {
            return false;
        }
        if (!Objects.equals(stack, other.stack)) {
            return false;
        }
        // Applies the same rule to businessId through flag index 1.
        if (isSetBusinessId() != other.isSetBusinessId() || (isSetBusinessId() && businessId != other.businessId)) {
            return false;
        }
        // Applies the same rule to ownerUserId through flag index 2.
        if (isSetOwnerUserId() != other.isSetOwnerUserId() || (isSetOwnerUserId() && ownerUserId != other.ownerUserId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the raw ints even when unset. Each stays 0 until its flag is raised, so results
        // that are equal under equals still hash alike.
        return Objects.hash(guid, shareName, username, shardId, sharedNotebookGlobalId, uri, updateSequenceNum, noteStoreUrl, webApiUrlPrefix, stack, businessId, ownerUserId);
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Fails with NullPointerException on a null protocol before any reading.
        Objects.requireNonNull(protocol);
        // Loops until the STOP field. Reading into a used instance keeps the old value of any
        // field the stream lacks.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
            case 1:
                // A known id with an unexpected wire type is skipped, and the field keeps its
                // prior value. The same holds for every case below.
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.guid = protocol.readString();
                break;
            case 2:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.shareName = protocol.readString();
                break;
            case 3:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.username = protocol.readString();
                break;
            case 4:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.shardId = protocol.readString();
                break;
            case 5:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.sharedNotebookGlobalId = protocol.readString();
                break;
            case 6:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.uri = protocol.readString();
                break;
            case 7:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // Stores the value, and the next line raises flag 0, matching what
                // setUpdateSequenceNum does.
                this.updateSequenceNum = protocol.readI32();
                isSet[0] = true;
                break;
            case 8:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.noteStoreUrl = protocol.readString();
                break;
            case 9:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.webApiUrlPrefix = protocol.readString();
                break;
            case 10:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.stack = protocol.readString();
                break;
            case 11:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // Stores businessId and raises flag 1, as setBusinessId does.
                this.businessId = protocol.readI32();
                isSet[1] = true;
                break;
            case 12:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // Stores ownerUserId and raises flag 2, as setOwnerUserId does.
                this.ownerUserId = protocol.readI32();
                isSet[2] = true;
                break;
            default:
                // Unknown ids are skipped, so extra fields from a sender do not stop parsing.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // Fails with NullPointerException on a null protocol before anything is written.
        Objects.requireNonNull(protocol);
        // Fields are written in ascending id order from 1 to 12, each only when present.
        if (isSetGuid()) {
            protocol.writeFieldBegin(GUID_FIELD_DESC);
            protocol.writeString(guid);
        }
        if (isSetShareName()) {
            protocol.writeFieldBegin(SHARE_NAME_FIELD_DESC);
            protocol.writeString(shareName);
        }
        if (isSetUsername()) {
            protocol.writeFieldBegin(USERNAME_FIELD_DESC);
            protocol.writeString(username);
        }
        if (isSetShardId()) {
            protocol.writeFieldBegin(SHARD_ID_FIELD_DESC);
            protocol.writeString(shardId);
        }
        if (isSetSharedNotebookGlobalId()) {
            protocol.writeFieldBegin(SHARED_NOTEBOOK_GLOBAL_ID_FIELD_DESC);
            protocol.writeString(sharedNotebookGlobalId);
        }
        if (isSetUri()) {
            protocol.writeFieldBegin(URI_FIELD_DESC);
            protocol.writeString(uri);
        }
        // The int fields are sent only when their flags are raised, whatever value the int holds.
        if (isSetUpdateSequenceNum()) {
            protocol.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
            protocol.writeI32(updateSequenceNum);
        }
        if (isSetNoteStoreUrl()) {
            protocol.writeFieldBegin(NOTE_STORE_URL_FIELD_DESC);
            protocol.writeString(noteStoreUrl);
        }
        if (isSetWebApiUrlPrefix()) {
            protocol.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
            protocol.writeString(webApiUrlPrefix);
        }
        if (isSetStack()) {
            protocol.writeFieldBegin(STACK_FIELD_DESC);
            protocol.writeString(stack);
        }
        if (isSetBusinessId()) {
            protocol.writeFieldBegin(BUSINESS_ID_FIELD_DESC);
            protocol.writeI32(businessId);
        }
        if (isSetOwnerUserId()) {
            protocol.writeFieldBegin(OWNER_USER_ID_FIELD_DESC);
            protocol.writeI32(ownerUserId);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
