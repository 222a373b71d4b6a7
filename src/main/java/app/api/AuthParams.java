/*
 * Holds eleven optional values (eight strings, two booleans and a nested OpenIdCredential) and
 * converts them to and from a Thrift field stream. write emits the present fields in ascending id
 * order, 1 to 11. read matches incoming fields by id and expected type code and skips everything
 * else. The string and struct fields count as present when they are non-null. The two booleans
 * keep separate flags in __isset_vector, which their setters and read turn on. write and equals
 * both go through these presence checks, so an unset field is neither serialized nor compared.
 */
package app.api;

import app.note.OpenIdCredential;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class AuthParams implements TBase<AuthParams> {
    /**
     * Descriptors that write uses for each field header: name, Thrift type code (STRING, BOOL or
     * STRUCT) and field id. read expects the same ids 1 to 11 with the same type codes.
     */
    private static final TField USERNAME_OR_EMAIL_FIELD_DESC = new TField("usernameOrEmail", TType.STRING, (short) 1);
    private static final TField PASSWORD_FIELD_DESC = new TField("password", TType.STRING, (short) 2);
    private static final TField SSO_LOGIN_TOKEN_FIELD_DESC = new TField("ssoLoginToken", TType.STRING, (short) 3);
    private static final TField CONSUMER_KEY_FIELD_DESC = new TField("consumerKey", TType.STRING, (short) 4);
    private static final TField CONSUMER_SECRET_FIELD_DESC = new TField("consumerSecret", TType.STRING, (short) 5);
    private static final TField DEVICE_IDENTIFIER_FIELD_DESC = new TField("deviceIdentifier", TType.STRING, (short) 6);
    private static final TField DEVICE_DESCRIPTION_FIELD_DESC = new TField("deviceDescription", TType.STRING, (short) 7);
    private static final TField SUPPORTS_TWO_FACTOR_FIELD_DESC = new TField("supportsTwoFactor", TType.BOOL, (short) 8);
    private static final TField SUPPORTS_BUSINESS_ONLY_ACCOUNTS_FIELD_DESC = new TField("supportsBusinessOnlyAccounts", TType.BOOL, (short) 9);
    private static final TField OPEN_ID_CREDENTIAL_FIELD_DESC = new TField("openIdCredential", TType.STRUCT, (short) 10);
    private static final TField THIRD_PARTY_AUTH_CODE_FIELD_DESC = new TField("thirdPartyAuthCode", TType.STRING, (short) 11);
    /**
     * Each object field is present exactly when it is non-null, so assigning null is how such a
     * field is unset.
     */
    private String consumerKey;
    private String consumerSecret;
    private String deviceDescription;
    private String deviceIdentifier;
    private OpenIdCredential openIdCredential;
    private String password;
    private String ssoLoginToken;
    /**
     * A primitive cannot record absence, so these two rely on __isset_vector to tell an explicit
     * false from the default false.
     */
    private boolean supportsBusinessOnlyAccounts;
    private boolean supportsTwoFactor;
    private String thirdPartyAuthCode;
    private String usernameOrEmail;
    /**
     * Presence flags for the booleans: index 0 is supportsTwoFactor and index 1 is
     * supportsBusinessOnlyAccounts. Both start false, so a fresh object writes neither boolean.
     */
    private boolean[] __isset_vector = new boolean[2];

    /**
     * Only flips the flag; the stored boolean keeps its value. For example,
     * setSupportsTwoFactorIsSet(false) after setSupportsTwoFactor(true) makes write omit field 8,
     * while isSupportsTwoFactor still returns true.
     */
    public void setSupportsTwoFactorIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Same pattern for index 1: clearing it hides field 9 from write and equals without resetting
     * the stored value.
     */
    public void setSupportsBusinessOnlyAccountsIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public String getUsernameOrEmail() {
        return this.usernameOrEmail;
    }

    public void setUsernameOrEmail(String usernameOrEmail) {
        this.usernameOrEmail = usernameOrEmail;
    }

    /**
     * Passing false clears the field to null. Passing true has no effect, because presence comes
     * only from a non-null value and there is nothing else to mark. The other object-field IsSet
     * setters follow this same rule.
     */
    public void setUsernameOrEmailIsSet(boolean value) {
        if (!value) {
            this.usernameOrEmail = null;
        }
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordIsSet(boolean value) {
        if (!value) {
            this.password = null;
        }
    }

    public String getSsoLoginToken() {
        return this.ssoLoginToken;
    }

    public void setSsoLoginToken(String ssoLoginToken) {
        this.ssoLoginToken = ssoLoginToken;
    }

    public void setSsoLoginTokenIsSet(boolean value) {
        if (!value) {
            this.ssoLoginToken = null;
        }
    }

    public String getConsumerKey() {
        return this.consumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public void setConsumerKeyIsSet(boolean value) {
        if (!value) {
            this.consumerKey = null;
        }
    }

    public String getConsumerSecret() {
        return this.consumerSecret;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public void setConsumerSecretIsSet(boolean value) {
        if (!value) {
            this.consumerSecret = null;
        }
    }

    public String getDeviceIdentifier() {
        return this.deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setDeviceIdentifierIsSet(boolean value) {
        if (!value) {
            this.deviceIdentifier = null;
        }
    }

    public String getDeviceDescription() {
        return this.deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public void setDeviceDescriptionIsSet(boolean value) {
        if (!value) {
            this.deviceDescription = null;
        }
    }

    public boolean isSupportsTwoFactor() {
        return this.supportsTwoFactor;
    }

    /**
     * Stores the value and marks it present, so afterwards field 8 is written even when the value
     * is false.
     */
    public void setSupportsTwoFactor(boolean supportsTwoFactor) {
        this.supportsTwoFactor = supportsTwoFactor;
        setSupportsTwoFactorIsSet(true);
    }

    /**
     * Reports the flag, not the value: it is true after setSupportsTwoFactor or after a read that
     * received field 8 as a BOOL, whatever the boolean holds.
     */
    public boolean isSetSupportsTwoFactor() {
        return this.__isset_vector[0];
    }

    public boolean isSupportsBusinessOnlyAccounts() {
        return this.supportsBusinessOnlyAccounts;
    }

    public void setSupportsBusinessOnlyAccounts(boolean supportsBusinessOnlyAccounts) {
        this.supportsBusinessOnlyAccounts = supportsBusinessOnlyAccounts;
        setSupportsBusinessOnlyAccountsIsSet(true);
    }

    public boolean isSetSupportsBusinessOnlyAccounts() {
        return this.__isset_vector[1];
    }

    public OpenIdCredential getOpenIdCredential() {
        return this.openIdCredential;
    }

    public void setOpenIdCredential(OpenIdCredential openIdCredential) {
        this.openIdCredential = openIdCredential;
    }

    /**
     * Clearing drops the nested credential reference, so write stops emitting field 10 and equals
     * treats it as absent.
     */
    public void setOpenIdCredentialIsSet(boolean value) {
        if (!value) {
            this.openIdCredential = null;
        }
    }

    public String getThirdPartyAuthCode() {
        return this.thirdPartyAuthCode;
    }

    public void setThirdPartyAuthCode(String thirdPartyAuthCode) {
        this.thirdPartyAuthCode = thirdPartyAuthCode;
    }

    public void setThirdPartyAuthCodeIsSet(boolean value) {
        if (!value) {
            this.thirdPartyAuthCode = null;
        }
    }

    /**
     * Consumes field headers until one with type 0 (Thrift STOP) arrives, then returns. Fields
     * absent from the stream keep whatever this object already held, so reading into a reused
     * instance can mix old and new values.
     */
    @Override
    public void read(TProtocol protocol) throws TException {
        // Fails with NullPointerException before anything is consumed.
        Objects.requireNonNull(protocol);
        while (true) {
            TField field = protocol.readFieldBegin();
            byte type = field.type;
            // Type 0 ends the struct; any other type means a field header whose payload follows.
            if (type != 0) {
                switch (field.id) {
                    case 1:
                        // 11 is the Thrift STRING code, the same type USERNAME_OR_EMAIL_FIELD_DESC
                        // declares.
                        if (type == 11) {
                            this.usernameOrEmail = protocol.readString();
                            break;
                        } else {
                            // A known id with the wrong type is skipped whole rather than failing
                            // the read, which keeps the stream aligned on the next header. The
                            // depth limit passed is Integer.MAX_VALUE, so nesting is not capped.
                            TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 2:
                        if (type == 11) {
                            this.password = protocol.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 3:
                        if (type == 11) {
                            this.ssoLoginToken = protocol.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 4:
                        if (type == 11) {
                            this.consumerKey = protocol.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 5:
                        if (type == 11) {
                            this.consumerSecret = protocol.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 6:
                        if (type == 11) {
                            this.deviceIdentifier = protocol.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 7:
                        if (type == 11) {
                            this.deviceDescription = protocol.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 8:
                        // 2 is the Thrift BOOL code. The flag is set together with the value, so a
                        // received false still counts as present.
                        if (type == 2) {
                            this.supportsTwoFactor = protocol.readBool();
                            setSupportsTwoFactorIsSet(true);
                            break;
                        } else {
                            TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 9:
                        if (type == 2) {
                            this.supportsBusinessOnlyAccounts = protocol.readBool();
                            setSupportsBusinessOnlyAccountsIsSet(true);
                            break;
                        } else {
                            TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 10:
                        // 12 is the Thrift STRUCT code. A fresh OpenIdCredential replaces any
                        // earlier one and reads its own fields up to its own stop marker, after
                        // which this loop resumes.
                        if (type == 12) {
                            this.openIdCredential = new OpenIdCredential();
                            this.openIdCredential.read(protocol);
                            break;
                        } else {
                            TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 11:
                        if (type == 11) {
                            this.thirdPartyAuthCode = protocol.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                            break;
                        }
                    // Ids outside 1 to 11 are consumed and ignored; for example, a STRING field
                    // with id 12 is skipped.
                    default:
                        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                        break;
                }
            } else {
                // Returns without reading past the stop marker, leaving the following bytes to the
                // caller.
                return;
            }
        }
    }

    /**
     * Emits each present field as a header followed by its value, in id order 1 to 11, and ends
     * with a single zero byte as the STOP marker. The boolean values and the stop byte are written
     * through a cast to TBinaryProtocol, so any other protocol type makes this throw
     * ClassCastException.
     */
    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        // A null string is left out entirely, so a reader cannot tell a null field from one that
        // was never set.
        if (this.usernameOrEmail != null && isSetUsernameOrEmail()) {
            protocol.writeFieldBegin(USERNAME_OR_EMAIL_FIELD_DESC);
            protocol.writeString(this.usernameOrEmail);
        }
        if (this.password != null && isSetPassword()) {
            protocol.writeFieldBegin(PASSWORD_FIELD_DESC);
            protocol.writeString(this.password);
        }
        if (this.ssoLoginToken != null && isSetSsoLoginToken()) {
            protocol.writeFieldBegin(SSO_LOGIN_TOKEN_FIELD_DESC);
            protocol.writeString(this.ssoLoginToken);
        }
        if (this.consumerKey != null && isSetConsumerKey()) {
            protocol.writeFieldBegin(CONSUMER_KEY_FIELD_DESC);
            protocol.writeString(this.consumerKey);
        }
        if (this.consumerSecret != null && isSetConsumerSecret()) {
            protocol.writeFieldBegin(CONSUMER_SECRET_FIELD_DESC);
            protocol.writeString(this.consumerSecret);
        }
        if (this.deviceIdentifier != null && isSetDeviceIdentifier()) {
            protocol.writeFieldBegin(DEVICE_IDENTIFIER_FIELD_DESC);
            protocol.writeString(this.deviceIdentifier);
        }
        if (this.deviceDescription != null && isSetDeviceDescription()) {
            protocol.writeFieldBegin(DEVICE_DESCRIPTION_FIELD_DESC);
            protocol.writeString(this.deviceDescription);
        }
        // Written when the flag is set, not when the value is true. setSupportsTwoFactor(false)
        // produces field 8 with byte 0, while a never-set boolean produces nothing. The value
        // takes one byte: 1 for true, 0 for false.
        if (isSetSupportsTwoFactor()) {
            protocol.writeFieldBegin(SUPPORTS_TWO_FACTOR_FIELD_DESC);
            ((TBinaryProtocol) protocol).writeByte((byte) (this.supportsTwoFactor ? 1 : 0));
        }
        if (isSetSupportsBusinessOnlyAccounts()) {
            protocol.writeFieldBegin(SUPPORTS_BUSINESS_ONLY_ACCOUNTS_FIELD_DESC);
            ((TBinaryProtocol) protocol).writeByte((byte) (this.supportsBusinessOnlyAccounts ? 1 : 0));
        }
        if (this.openIdCredential != null && isSetOpenIdCredential()) {
            protocol.writeFieldBegin(OPEN_ID_CREDENTIAL_FIELD_DESC);
            // The nested struct writes its own fields and its own stop byte before the next field
            // of this struct begins.
            this.openIdCredential.write(protocol);
        }
        if (this.thirdPartyAuthCode != null && isSetThirdPartyAuthCode()) {
            protocol.writeFieldBegin(THIRD_PARTY_AUTH_CODE_FIELD_DESC);
            protocol.writeString(this.thirdPartyAuthCode);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }

    /**
     * Presence for the object fields is simply non-null, and these checks drive both write and
     * equals.
     */
    public boolean isSetUsernameOrEmail() {
        return this.usernameOrEmail != null;
    }

    public boolean isSetPassword() {
        return this.password != null;
    }

    public boolean isSetSsoLoginToken() {
        return this.ssoLoginToken != null;
    }

    public boolean isSetConsumerKey() {
        return this.consumerKey != null;
    }

    public boolean isSetConsumerSecret() {
        return this.consumerSecret != null;
    }

    public boolean isSetDeviceIdentifier() {
        return this.deviceIdentifier != null;
    }

    public boolean isSetDeviceDescription() {
        return this.deviceDescription != null;
    }

    public boolean isSetOpenIdCredential() {
        return this.openIdCredential != null;
    }

    public boolean isSetThirdPartyAuthCode() {
        return this.thirdPartyAuthCode != null;
    }

    /**
     * Compares field by field, checking presence first. A field absent on both sides matches, a
     * field present on only one side makes the objects unequal, and a field present on both must
     * hold equal values.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AuthParams)) {
            return false;
        }
        AuthParams authParams = (AuthParams) obj;
        // Identity shortcut placed after the type check; a null argument has already failed
        // instanceof and returned false.
        if (this == authParams) {
            return true;
        }
        boolean isSetUsernameOrEmail = isSetUsernameOrEmail();
        boolean isSetUsernameOrEmail2 = authParams.isSetUsernameOrEmail();
        // Example: this has usernameOrEmail "a" and the other has null. The first clause is true
        // and the inner conjunction is false, so equals returns false. When both are null, the
        // whole test is skipped.
        if ((isSetUsernameOrEmail || isSetUsernameOrEmail2) && !(isSetUsernameOrEmail && isSetUsernameOrEmail2 && this.usernameOrEmail.equals(authParams.usernameOrEmail))) {
            return false;
        }
        boolean isSetPassword = isSetPassword();
        boolean isSetPassword2 = authParams.isSetPassword();
        if ((isSetPassword || isSetPassword2) && !(isSetPassword && isSetPassword2 && this.password.equals(authParams.password))) {
            return false;
        }
        boolean isSetSsoLoginToken = isSetSsoLoginToken();
        boolean isSetSsoLoginToken2 = authParams.isSetSsoLoginToken();
        if ((isSetSsoLoginToken || isSetSsoLoginToken2) && !(isSetSsoLoginToken && isSetSsoLoginToken2 && this.ssoLoginToken.equals(authParams.ssoLoginToken))) {
            return false;
        }
        boolean isSetConsumerKey = isSetConsumerKey();
        boolean isSetConsumerKey2 = authParams.isSetConsumerKey();
        if ((isSetConsumerKey || isSetConsumerKey2) && !(isSetConsumerKey && isSetConsumerKey2 && this.consumerKey.equals(authParams.consumerKey))) {
            return false;
        }
        boolean isSetConsumerSecret = isSetConsumerSecret();
        boolean isSetConsumerSecret2 = authParams.isSetConsumerSecret();
        if ((isSetConsumerSecret || isSetConsumerSecret2) && !(isSetConsumerSecret && isSetConsumerSecret2 && this.consumerSecret.equals(authParams.consumerSecret))) {
            return false;
        }
        boolean isSetDeviceIdentifier = isSetDeviceIdentifier();
        boolean isSetDeviceIdentifier2 = authParams.isSetDeviceIdentifier();
        if ((isSetDeviceIdentifier || isSetDeviceIdentifier2) && !(isSetDeviceIdentifier && isSetDeviceIdentifier2 && this.deviceIdentifier.equals(authParams.deviceIdentifier))) {
            return false;
        }
        boolean isSetDeviceDescription = isSetDeviceDescription();
        boolean isSetDeviceDescription2 = authParams.isSetDeviceDescription();
        if ((isSetDeviceDescription || isSetDeviceDescription2) && !(isSetDeviceDescription && isSetDeviceDescription2 && this.deviceDescription.equals(authParams.deviceDescription))) {
            return false;
        }
        boolean isSetSupportsTwoFactor = isSetSupportsTwoFactor();
        boolean isSetSupportsTwoFactor2 = authParams.isSetSupportsTwoFactor();
        // The booleans compare flags as well: two false values, only one of them flagged as set,
        // count as different, because the flag and not the value decides presence.
        if ((isSetSupportsTwoFactor || isSetSupportsTwoFactor2) && !(isSetSupportsTwoFactor && isSetSupportsTwoFactor2 && this.supportsTwoFactor == authParams.supportsTwoFactor)) {
            return false;
        }
        boolean isSetSupportsBusinessOnlyAccounts = isSetSupportsBusinessOnlyAccounts();
        boolean isSetSupportsBusinessOnlyAccounts2 = authParams.isSetSupportsBusinessOnlyAccounts();
        if ((isSetSupportsBusinessOnlyAccounts || isSetSupportsBusinessOnlyAccounts2) && !(isSetSupportsBusinessOnlyAccounts && isSetSupportsBusinessOnlyAccounts2 && this.supportsBusinessOnlyAccounts == authParams.supportsBusinessOnlyAccounts)) {
            return false;
        }
        boolean isSetOpenIdCredential = isSetOpenIdCredential();
        boolean isSetOpenIdCredential2 = authParams.isSetOpenIdCredential();
        // Delegates to OpenIdCredential.equals for the nested value.
        if ((isSetOpenIdCredential || isSetOpenIdCredential2) && !(isSetOpenIdCredential && isSetOpenIdCredential2 && this.openIdCredential.equals(authParams.openIdCredential))) {
            return false;
        }
        boolean isSetThirdPartyAuthCode = isSetThirdPartyAuthCode();
        boolean isSetThirdPartyAuthCode2 = authParams.isSetThirdPartyAuthCode();
        // The last field's test is inverted into the return value: true when neither side has the
        // field, or when both hold equal strings.
        return !(isSetThirdPartyAuthCode || isSetThirdPartyAuthCode2) || (isSetThirdPartyAuthCode && isSetThirdPartyAuthCode2 && this.thirdPartyAuthCode.equals(authParams.thirdPartyAuthCode));
    }

    /**
     * Returns the same constant for every instance, so equal objects always share a hash code
     * whatever fields are set.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
