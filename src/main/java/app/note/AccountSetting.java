package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** A user of the service. */
public class AccountSetting implements TBase<AccountSetting>, Serializable {
    private static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short) 1);
    private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 2);
    private static final TField EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short) 3);
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 4);
    private static final TField CREATED_FIELD_DESC = new TField("created", TType.I64, (short) 5);
    private static final TField UPDATED_FIELD_DESC = new TField("updated", TType.I64, (short) 6);
    private static final TField ACTIVE_FIELD_DESC = new TField("active", TType.BOOL, (short) 7);
    private static final TField SHARD_ID_FIELD_DESC = new TField("shardId", TType.STRING, (short) 8);
    private static final TField PHOTO_URL_FIELD_DESC = new TField("photoUrl", TType.STRING, (short) 9);
    private static final TField PHOTO_LAST_UPDATED_FIELD_DESC = new TField("photoLastUpdated", TType.I64, (short) 10);

    private int id;
    private String username;
    private String email;
    private String name;
    private long created;
    private long updated;
    private boolean active;
    private String shardId;
    private String photoUrl;
    private long photoLastUpdated;
    private boolean[] __isset_vector = new boolean[5];

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
        this.__isset_vector[0] = true;
    }

    public boolean isSetId() {
        return this.__isset_vector[0];
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSetUsername() {
        return this.username != null;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSetEmail() {
        return this.email != null;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public long getCreated() {
        return this.created;
    }

    public void setCreated(long created) {
        this.created = created;
        this.__isset_vector[1] = true;
    }

    public boolean isSetCreated() {
        return this.__isset_vector[1];
    }

    public long getUpdated() {
        return this.updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
        this.__isset_vector[2] = true;
    }

    public boolean isSetUpdated() {
        return this.__isset_vector[2];
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
        this.__isset_vector[3] = true;
    }

    public boolean isSetActive() {
        return this.__isset_vector[3];
    }

    public String getShardId() {
        return this.shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    public boolean isSetShardId() {
        return this.shardId != null;
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isSetPhotoUrl() {
        return this.photoUrl != null;
    }

    public long getPhotoLastUpdated() {
        return this.photoLastUpdated;
    }

    public void setPhotoLastUpdated(long photoLastUpdated) {
        this.photoLastUpdated = photoLastUpdated;
        this.__isset_vector[4] = true;
    }

    public boolean isSetPhotoLastUpdated() {
        return this.__isset_vector[4];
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
                    if (field.type == TType.I32) {
                        this.id = protocol.readI32();
                        this.__isset_vector[0] = true;
                    } else {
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
                        this.email = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.name = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.I64) {
                        this.created = protocol.readI64();
                        this.__isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.I64) {
                        this.updated = protocol.readI64();
                        this.__isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.BOOL) {
                        this.active = protocol.readBool();
                        this.__isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRING) {
                        this.shardId = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == TType.STRING) {
                        this.photoUrl = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == TType.I64) {
                        this.photoLastUpdated = protocol.readI64();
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
        if (isSetId()) {
            protocol.writeFieldBegin(ID_FIELD_DESC);
            protocol.writeI32(this.id);
        }
        if (isSetUsername()) {
            protocol.writeFieldBegin(USERNAME_FIELD_DESC);
            protocol.writeString(this.username);
        }
        if (isSetEmail()) {
            protocol.writeFieldBegin(EMAIL_FIELD_DESC);
            protocol.writeString(this.email);
        }
        if (isSetName()) {
            protocol.writeFieldBegin(NAME_FIELD_DESC);
            protocol.writeString(this.name);
        }
        if (isSetCreated()) {
            protocol.writeFieldBegin(CREATED_FIELD_DESC);
            protocol.writeI64(this.created);
        }
        if (isSetUpdated()) {
            protocol.writeFieldBegin(UPDATED_FIELD_DESC);
            protocol.writeI64(this.updated);
        }
        if (isSetActive()) {
            protocol.writeFieldBegin(ACTIVE_FIELD_DESC);
            protocol.writeBool(this.active);
        }
        if (isSetShardId()) {
            protocol.writeFieldBegin(SHARD_ID_FIELD_DESC);
            protocol.writeString(this.shardId);
        }
        if (isSetPhotoUrl()) {
            protocol.writeFieldBegin(PHOTO_URL_FIELD_DESC);
            protocol.writeString(this.photoUrl);
        }
        if (isSetPhotoLastUpdated()) {
            protocol.writeFieldBegin(PHOTO_LAST_UPDATED_FIELD_DESC);
            protocol.writeI64(this.photoLastUpdated);
        }
        protocol.writeFieldStop();
    }
}
