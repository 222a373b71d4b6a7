/*
 * Carries an account's user record and converts it to and from a Thrift protocol. The two
 * primitive fields, id and photoLastUpdated, keep presence in the isSet array, while each object
 * field counts as present when it is non-null. Write, equals and the isSet methods all follow that
 * rule. Read fills fields in place as they arrive. Write needs a TBinaryProtocol, because it
 * writes the login list header and the closing byte through casts.
 */
package app.note;

import types.Accounting;
import types.BusinessUserInfo;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An account's user record: id, names, shard, photo and service level.
 */
public class AccountSetting implements TBase<AccountSetting>, Serializable {
    /**
     * Descriptors for the twelve wire fields. Read's switch uses the same ids, 1 to 12, so a
     * changed id must be changed in both places.
     */
    private static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short) 1);
    private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 2);
    private static final TField EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short) 3);
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 4);
    private static final TField SHARD_ID_FIELD_DESC = new TField("shardId", TType.STRING, (short) 5);
    private static final TField PHOTO_URL_FIELD_DESC = new TField("photoUrl", TType.STRING, (short) 6);
    private static final TField PHOTO_LAST_UPDATED_FIELD_DESC = new TField("photoLastUpdated", TType.I64, (short) 7);
    private static final TField SERVICE_LEVEL_FIELD_DESC = new TField("serviceLevel", TType.I32, (short) 8);
    private static final TField LOGIN_CHANNELS_FIELD_DESC = new TField("loginChannels", TType.LIST, (short) 9);
    private static final TField ACCOUNTING_FIELD_DESC = new TField("accounting", TType.STRUCT, (short) 10);
    private static final TField BUSINESS_USER_INFO_FIELD_DESC = new TField("businessUserInfo", TType.STRUCT, (short) 11);
    private static final TField SUBSCRIPTION_INFO_FIELD_DESC = new TField("subscriptionInfo", TType.STRUCT, (short) 12);

    /**
     * Only two flags: slot 0 for id and slot 1 for photoLastUpdated. Every other field uses null
     * to mean unset.
     */
    private boolean[] isSet = new boolean[2];
    private int id;
    private String username;
    private String email;
    private String name;
    private String shardId;
    private String photoUrl;
    private long photoLastUpdated;
    private ServiceLevel serviceLevel;
    private List<String> loginChannels;
    private Accounting accounting;
    private BusinessUserInfo businessUserInfo;
    private SubscriptionInfo subscriptionInfo;

    public AccountSetting() {
    }

    /**
     * Copies the flag array and builds a new loginChannels list, so adding a channel to one copy
     * leaves the other alone. The strings, serviceLevel and the accounting, businessUserInfo and
     * subscriptionInfo objects are shared by reference, so changes made inside those nested
     * objects show through both copies.
     */
    public AccountSetting(AccountSetting other) {
        this.isSet = other.isSet.clone();
        this.id = other.id;
        this.username = other.username;
        this.email = other.email;
        this.name = other.name;
        this.shardId = other.shardId;
        this.photoUrl = other.photoUrl;
        this.photoLastUpdated = other.photoLastUpdated;
        this.serviceLevel = other.serviceLevel;
        this.loginChannels = other.loginChannels == null ? null : new ArrayList<>(other.loginChannels);
        this.accounting = other.accounting;
        this.businessUserInfo = other.businessUserInfo;
        this.subscriptionInfo = other.subscriptionInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
        isSet[0] = true;
    }

    public boolean isSetId() {
        return isSet[0];
    }

    public String getUsername() {
        return username;
    }

    /**
     * Passing null clears the field: isSetUsername then reports false and write leaves it out. The
     * other object setters work the same way.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSetUsername() {
        return username != null;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSetEmail() {
        return email != null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSetName() {
        return name != null;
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

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isSetPhotoUrl() {
        return photoUrl != null;
    }

    public long getPhotoLastUpdated() {
        return photoLastUpdated;
    }

    public void setPhotoLastUpdated(long photoLastUpdated) {
        this.photoLastUpdated = photoLastUpdated;
        isSet[1] = true;
    }

    public boolean isSetPhotoLastUpdated() {
        return isSet[1];
    }

    public ServiceLevel getServiceLevel() {
        return serviceLevel;
    }

    public void setServiceLevel(ServiceLevel serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public boolean isSetServiceLevel() {
        return serviceLevel != null;
    }

    public List<String> getLoginChannels() {
        return loginChannels;
    }

    /**
     * Keeps the caller's list itself, not a copy. Later changes to that list change this record
     * and what write sends.
     */
    public void setLoginChannels(List<String> loginChannels) {
        this.loginChannels = loginChannels;
    }

    public boolean isSetLoginChannels() {
        return loginChannels != null;
    }

    public Accounting getAccounting() {
        return accounting;
    }

    public void setAccounting(Accounting accounting) {
        this.accounting = accounting;
    }

    public BusinessUserInfo getBusinessUserInfo() {
        return businessUserInfo;
    }

    public void setBusinessUserInfo(BusinessUserInfo businessUserInfo) {
        this.businessUserInfo = businessUserInfo;
    }

    public void setSubscriptionInfo(SubscriptionInfo subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
    }


    /**
     * Compares id and photoLastUpdated by flag and value, and the other fields with
     * Objects.equals, so two nulls match. Accounting, businessUserInfo and subscriptionInfo are
     * not compared, so records that differ only there are equal.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof AccountSetting)) {
            return false;
        }
        AccountSetting other = (AccountSetting) that;
        if (isSetId() != other.isSetId() || (isSetId() && id != other.id)) {
            return false;
        }
        if (!Objects.equals(username, other.username)) {
            return false;
        }
        if (!Objects.equals(email, other.email)) {
            return false;
        }
        if (!Objects.equals(name, other.name)) {
            return false;
        }
        if (!Objects.equals(shardId, other.shardId)) {
            return false;
        }
        if (!Objects.equals(photoUrl, other.photoUrl)) {
            return false;
        }
        if (isSetPhotoLastUpdated() != other.isSetPhotoLastUpdated() || (isSetPhotoLastUpdated() && photoLastUpdated != other.photoLastUpdated)) {
            return false;
        }
        if (!Objects.equals(serviceLevel, other.serviceLevel)) {
            return false;
        }
        if (!Objects.equals(loginChannels, other.loginChannels)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the same nine fields that equals compares and leaves out the three nested structs,
     * which keeps equal records hashing alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, username, email, name, shardId, photoUrl, photoLastUpdated, serviceLevel, loginChannels);
    }

    /**
     * Reads fields until STOP and matches each by its id. An unknown id, or a field whose wire
     * type differs from the expected one, is skipped. Fields absent from the input keep their
     * earlier values, so reading into a used object merges into it rather than replacing it.
     */
    @Override
    public void read(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
            case 1:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.id = protocol.readI32();
                isSet[0] = true;
                break;
            case 2:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.username = protocol.readString();
                break;
            case 3:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.email = protocol.readString();
                break;
            case 4:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.name = protocol.readString();
                break;
            case 5:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.shardId = protocol.readString();
                break;
            case 6:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.photoUrl = protocol.readString();
                break;
            case 7:
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.photoLastUpdated = protocol.readI64();
                isSet[1] = true;
                break;
            case 8:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // The wire carries the service level as an int, which findByValue turns into a
                // ServiceLevel.
                this.serviceLevel = ServiceLevel.findByValue(protocol.readI32());
                break;
            case 9:
                if (field.type != TType.LIST) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // Builds a new list sized to the announced count and reads exactly that many
                // strings. A list this object already held is replaced, not appended to.
                TList list = protocol.readListBegin();
                this.loginChannels = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    this.loginChannels.add(protocol.readString());
                }
                break;
            case 10:
                if (field.type != TType.STRUCT) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // Each nested struct is read by a fresh object of its own type, which takes over
                // the stream for its fields before this loop reads the next field id.
                this.accounting = new Accounting();
                this.accounting.read(protocol);
                break;
            case 11:
                if (field.type != TType.STRUCT) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.businessUserInfo = new BusinessUserInfo();
                this.businessUserInfo.read(protocol);
                break;
            case 12:
                if (field.type != TType.STRUCT) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.subscriptionInfo = new SubscriptionInfo();
                this.subscriptionInfo.read(protocol);
                break;
            default:
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Writes each present field with its descriptor, then a closing zero byte. Fields go out in id
     * order except loginChannels, which follows the three nested structs. Read matches by id, so
     * that order does not affect reading the record back here.
     */
    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        if (isSetId()) {
            protocol.writeFieldBegin(ID_FIELD_DESC);
            protocol.writeI32(id);
        }
        if (isSetUsername()) {
            protocol.writeFieldBegin(USERNAME_FIELD_DESC);
            protocol.writeString(username);
        }
        if (isSetEmail()) {
            protocol.writeFieldBegin(EMAIL_FIELD_DESC);
            protocol.writeString(email);
        }
        if (isSetName()) {
            protocol.writeFieldBegin(NAME_FIELD_DESC);
            protocol.writeString(name);
        }
        if (isSetShardId()) {
            protocol.writeFieldBegin(SHARD_ID_FIELD_DESC);
            protocol.writeString(shardId);
        }
        if (isSetPhotoUrl()) {
            protocol.writeFieldBegin(PHOTO_URL_FIELD_DESC);
            protocol.writeString(photoUrl);
        }
        if (isSetPhotoLastUpdated()) {
            protocol.writeFieldBegin(PHOTO_LAST_UPDATED_FIELD_DESC);
            protocol.writeI64(photoLastUpdated);
        }
        if (isSetServiceLevel()) {
            protocol.writeFieldBegin(SERVICE_LEVEL_FIELD_DESC);
            protocol.writeI32(serviceLevel.getValue());
        }
        if (accounting != null) {
            protocol.writeFieldBegin(ACCOUNTING_FIELD_DESC);
            accounting.write(protocol);
        }
        if (businessUserInfo != null) {
            protocol.writeFieldBegin(BUSINESS_USER_INFO_FIELD_DESC);
            businessUserInfo.write(protocol);
        }
        if (subscriptionInfo != null) {
            protocol.writeFieldBegin(SUBSCRIPTION_INFO_FIELD_DESC);
            subscriptionInfo.write(protocol);
        }
        // Writes the list header by hand, an element-type byte and then the count from size() at
        // this moment, followed by each string. For two channels, that is the header with count 2
        // and then both strings, which read's case 9 takes back as a list of two.
        if (isSetLoginChannels()) {
            protocol.writeFieldBegin(LOGIN_CHANNELS_FIELD_DESC);
            ((TBinaryProtocol) protocol).writeByte((byte) 11);
            ((TBinaryProtocol) protocol).writeI32(loginChannels.size());
            for (String element : loginChannels) {
                protocol.writeString(element);
            }
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
