/*
 * Holds the reply to a sign-in and moves it to and from a Thrift protocol. Each of the ten fields
 * has a getter, a setter and an isSet check. The three primitive fields record being set in a flag
 * array, and the object fields count as set when they are not null. read fills the fields from the
 * stream until the stop marker. write sends only the set fields, in id order, then a stop marker.
 * The user, public user info and urls fields are nested structs that read and write themselves
 * through the same protocol.
 */
package app.api;

import app.note.AccountSetting;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** The outcome of a sign-in: the token, its lifetime, the user and the urls of the account's services. */
public class AuthenticationResult implements TBase<AuthenticationResult>, Serializable {
    /**
     * Each descriptor gives a field's wire name, Thrift type and id. write sends these, so the ids
     * and types must match the cases that read checks, or a written field would be skipped when it
     * is read back.
     */
    private static final TField CURRENT_TIME_FIELD_DESC = new TField("currentTime", TType.I64, (short) 1);
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 2);
    private static final TField EXPIRATION_FIELD_DESC = new TField("expiration", TType.I64, (short) 3);
    private static final TField USER_FIELD_DESC = new TField("user", TType.STRUCT, (short) 4);
    private static final TField PUBLIC_USER_INFO_FIELD_DESC = new TField("publicUserInfo", TType.STRUCT, (short) 5);
    private static final TField NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", TType.STRING, (short) 6);
    private static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", TType.STRING, (short) 7);
    private static final TField SECOND_FACTOR_REQUIRED_FIELD_DESC = new TField("secondFactorRequired", TType.BOOL, (short) 8);
    private static final TField SECOND_FACTOR_DELIVERY_HINT_FIELD_DESC = new TField("secondFactorDeliveryHint", TType.STRING, (short) 9);
    private static final TField URLS_FIELD_DESC = new TField("urls", TType.STRUCT, (short) 10);

    /**
     * The primitive values below start at 0 or false; whether they were really set is tracked only
     * in __isset_vector.
     */
    private long currentTime;
    private String authenticationToken;
    private long expiration;
    private AccountSetting user;
    private PublicUserInfo publicUserInfo;
    private String noteStoreUrl;
    private String webApiUrlPrefix;
    private boolean secondFactorRequired;
    private String secondFactorDeliveryHint;
    private UserUrls urls;
    /**
     * Presence flags for the three primitive fields: index 0 is currentTime, 1 is expiration and 2
     * is secondFactorRequired. The setters and read raise a flag and nothing here lowers it, so a
     * value once set is always written, even when it is 0 or false.
     */
    private boolean[] __isset_vector = new boolean[3];

    public long getCurrentTime() {
        return this.currentTime;
    }

    /**
     * Setting 0 still marks the field as set, so write then sends 0 instead of leaving the field
     * out.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        this.__isset_vector[0] = true;
    }

    /**
     * This reports the flag, not the value: a currentTime of 0 that was set counts as set, and one
     * never set does not.
     */
    public boolean isSetCurrentTime() {
        return this.__isset_vector[0];
    }

    public String getAuthenticationToken() {
        return this.authenticationToken;
    }

    /**
     * Passing null makes the token unset, so isSetAuthenticationToken turns false and write leaves
     * the field out.
     */
    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public boolean isSetAuthenticationToken() {
        return this.authenticationToken != null;
    }

    public long getExpiration() {
        return this.expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
        this.__isset_vector[1] = true;
    }

    public boolean isSetExpiration() {
        return this.__isset_vector[1];
    }

    public AccountSetting getUser() {
        return this.user;
    }

    /**
     * The user is stored as given, like the other object fields, so later changes to that object
     * show in what write sends.
     */
    public void setUser(AccountSetting user) {
        this.user = user;
    }

    public boolean isSetUser() {
        return this.user != null;
    }

    public PublicUserInfo getPublicUserInfo() {
        return this.publicUserInfo;
    }

    public void setPublicUserInfo(PublicUserInfo publicUserInfo) {
        this.publicUserInfo = publicUserInfo;
    }

    public boolean isSetPublicUserInfo() {
        return this.publicUserInfo != null;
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

    public boolean isSecondFactorRequired() {
        return this.secondFactorRequired;
    }

    public void setSecondFactorRequired(boolean secondFactorRequired) {
        this.secondFactorRequired = secondFactorRequired;
        this.__isset_vector[2] = true;
    }

    public boolean isSetSecondFactorRequired() {
        return this.__isset_vector[2];
    }

    public String getSecondFactorDeliveryHint() {
        return this.secondFactorDeliveryHint;
    }

    public void setSecondFactorDeliveryHint(String secondFactorDeliveryHint) {
        this.secondFactorDeliveryHint = secondFactorDeliveryHint;
    }

    public boolean isSetSecondFactorDeliveryHint() {
        return this.secondFactorDeliveryHint != null;
    }

    public UserUrls getUrls() {
        return this.urls;
    }

    public void setUrls(UserUrls urls) {
        this.urls = urls;
    }

    public boolean isSetUrls() {
        return this.urls != null;
    }

    /**
     * Reads fields one at a time until the STOP marker. Fields missing from the stream keep their
     * current values, so reading into a used object mixes old and new values.
     */
    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // A field id seen twice takes the later value, because each case simply overwrites.
            switch (field.id) {
                case 1:
                    // The value is taken only when the wire type matches the declared one. A
                    // currentTime sent as a string, for example, is skipped and its flag stays as
                    // it was.
                    if (field.type == TType.I64) {
                        this.currentTime = protocol.readI64();
                        this.__isset_vector[0] = true;
                    } else {
                        // The skip consumes the whole mismatched value, with Integer.MAX_VALUE as
                        // the depth limit, so the next readFieldBegin lands on the following
                        // field.
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        // An empty string is kept and counts as set; only null means absent.
                        this.authenticationToken = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.I64) {
                        this.expiration = protocol.readI64();
                        this.__isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRUCT) {
                        // A fresh AccountSetting replaces any earlier one and reads its own fields
                        // from the same protocol.
                        this.user = new AccountSetting();
                        this.user.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRUCT) {
                        this.publicUserInfo = new PublicUserInfo();
                        this.publicUserInfo.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.noteStoreUrl = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.webApiUrlPrefix = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == TType.BOOL) {
                        // The value is taken from the wire even when it is false, and its flag is
                        // raised, so write sends it back.
                        this.secondFactorRequired = protocol.readBool();
                        this.__isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == TType.STRING) {
                        this.secondFactorDeliveryHint = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == TType.STRUCT) {
                        this.urls = new UserUrls();
                        this.urls.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Unknown ids are skipped, so replies that carry ids not listed here still parse.
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Writes the set fields in id order, 1 to 10, then the stop marker; a fresh object with
     * nothing set writes only the stop marker.
     */
    @Override
    public void write(TProtocol protocol) throws TException {
        if (isSetCurrentTime()) {
            protocol.writeFieldBegin(CURRENT_TIME_FIELD_DESC);
            protocol.writeI64(this.currentTime);
        }
        if (isSetAuthenticationToken()) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            protocol.writeString(this.authenticationToken);
        }
        if (isSetExpiration()) {
            protocol.writeFieldBegin(EXPIRATION_FIELD_DESC);
            protocol.writeI64(this.expiration);
        }
        if (isSetUser()) {
            protocol.writeFieldBegin(USER_FIELD_DESC);
            // Nested structs write themselves into the same protocol right after their field
            // header.
            this.user.write(protocol);
        }
        if (isSetPublicUserInfo()) {
            protocol.writeFieldBegin(PUBLIC_USER_INFO_FIELD_DESC);
            this.publicUserInfo.write(protocol);
        }
        if (isSetNoteStoreUrl()) {
            protocol.writeFieldBegin(NOTE_STORE_URL_FIELD_DESC);
            protocol.writeString(this.noteStoreUrl);
        }
        if (isSetWebApiUrlPrefix()) {
            protocol.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
            protocol.writeString(this.webApiUrlPrefix);
        }
        if (isSetSecondFactorRequired()) {
            protocol.writeFieldBegin(SECOND_FACTOR_REQUIRED_FIELD_DESC);
            protocol.writeBool(this.secondFactorRequired);
        }
        if (isSetSecondFactorDeliveryHint()) {
            protocol.writeFieldBegin(SECOND_FACTOR_DELIVERY_HINT_FIELD_DESC);
            protocol.writeString(this.secondFactorDeliveryHint);
        }
        if (isSetUrls()) {
            protocol.writeFieldBegin(URLS_FIELD_DESC);
            this.urls.write(protocol);
        }
        // The stop marker ends the struct, and read in this class returns on it.
        protocol.writeFieldStop();
    }
}
