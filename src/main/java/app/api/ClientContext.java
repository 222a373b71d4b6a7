/*
 * Holds the caller context for a service call (auth token, device identifier, user agent, version
 * and three enum settings) and converts it to and from Thrift fields numbered 1 to 7. Each field
 * counts as set when it is non-null, and the isSet methods, the setXIsSet(false) calls, equals and
 * write all use that same null test. Only the auth token is required. validate rejects a context
 * without it, and both read (on reaching the stop field) and write (before anything is emitted)
 * call validate, so an incomplete context can neither be decoded nor sent.
 */
package app.api;

import app.note.AppType;
import app.note.LocationConfigType;
import app.note.LocationType;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class ClientContext implements TBase<ClientContext> {

    /**
     * Every field is optional on the wire except this one. The three enum fields hold enum
     * constants, which read and write convert from and to their int values.
     */
    private String authToken;
    private String deviceIdentifier;
    private String userAgent;
    private String version;
    private AppType appType;
    private LocationType locationType;
    private LocationConfigType locationConfigType;

    /**
     * Each descriptor pairs a field name with its wire type and id. The ids 1 to 7 must match the
     * case labels in read, and the three enum fields travel as I32.
     */
    private static final TField AUTH_TOKEN_FIELD = new TField("authToken", TType.STRING, (short) 1);
    private static final TField DEVICE_IDENTIFIER_FIELD = new TField("deviceIdentifier", TType.STRING, (short) 2);
    private static final TField USER_AGENT_FIELD = new TField("userAgent", TType.STRING, (short) 3);
    private static final TField VERSION_FIELD = new TField("version", TType.STRING, (short) 4);
    private static final TField APP_TYPE_FIELD = new TField("appType", TType.I32, (short) 5);
    private static final TField LOCATION_TYPE_FIELD = new TField("locationType", TType.I32, (short) 6);
    private static final TField LOCATION_CONFIG_TYPE_FIELD = new TField("locationConfigType", TType.I32, (short) 7);

    public ClientContext() {
    }

    /**
     * Sets only the auth token, which is the minimum that validate accepts; every other field
     * stays null and is left out when written.
     */
    public ClientContext(String s) {
        this();
        this.authToken = s;
    }

    /**
     * Each field matches when it is unset in both objects, or set in both with equal values; a
     * field set on one side only makes the objects unequal. For example, two contexts with the
     * same token, where only one has a user agent, compare unequal. A null argument fails the
     * instanceof test and returns false.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ClientContext)) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        ClientContext other = (ClientContext) obj;

        boolean thisSet = isSetAuthToken();
        boolean otherSet = other.isSetAuthToken();
        if ((thisSet || otherSet) && (!thisSet || !otherSet || !this.authToken.equals(other.authToken))) {
            return false;
        }

        thisSet = isSetDeviceIdentifier();
        otherSet = other.isSetDeviceIdentifier();
        if ((thisSet || otherSet) && (!thisSet || !otherSet || !this.deviceIdentifier.equals(other.deviceIdentifier))) {
            return false;
        }

        thisSet = isSetUserAgent();
        otherSet = other.isSetUserAgent();
        if ((thisSet || otherSet) && (!thisSet || !otherSet || !this.userAgent.equals(other.userAgent))) {
            return false;
        }

        thisSet = isSetVersion();
        otherSet = other.isSetVersion();
        if ((thisSet || otherSet) && (!thisSet || !otherSet || !this.version.equals(other.version))) {
            return false;
        }

        thisSet = isSetAppType();
        otherSet = other.isSetAppType();
        if ((thisSet || otherSet) && (!thisSet || !otherSet || !this.appType.equals(other.appType))) {
            return false;
        }

        thisSet = isSetLocationType();
        otherSet = other.isSetLocationType();
        if ((thisSet || otherSet) && (!thisSet || !otherSet || !this.locationType.equals(other.locationType))) {
            return false;
        }

        thisSet = isSetLocationConfigType();
        otherSet = other.isSetLocationConfigType();
        if ((thisSet || otherSet)
                && (!thisSet || !otherSet || !this.locationConfigType.equals(other.locationConfigType))) {
            return false;
        }

        return true;
    }

    public AppType getAppType() {
        return appType;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public LocationConfigType getLocationConfigType() {
        return locationConfigType;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns the same value for every instance, which keeps equal objects at equal hashes
     * whichever fields are set.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Set means non-null for every field; there is no separate flag, so assigning null and
     * clearing a field are the same thing.
     */
    public boolean isSetAppType() {
        return this.appType != null;
    }

    public boolean isSetAuthToken() {
        return this.authToken != null;
    }

    public boolean isSetDeviceIdentifier() {
        return this.deviceIdentifier != null;
    }

    public boolean isSetLocationConfigType() {
        return this.locationConfigType != null;
    }

    public boolean isSetLocationType() {
        return this.locationType != null;
    }

    public boolean isSetUserAgent() {
        return this.userAgent != null;
    }

    public boolean isSetVersion() {
        return this.version != null;
    }

    /**
     * Reads field headers until the stop field. It stores each known id whose wire type matches
     * and skips everything else, so unknown or mistyped fields do not break decoding.
     */
    public void read(TProtocol iProtocol) throws TException {
        Objects.requireNonNull(iProtocol);

        while (true) {

            TField d = iProtocol.readFieldBegin();

            // The stop field ends the struct and validate runs only here, so a stream without an
            // auth token fails with TProtocolException after all its other fields have been
            // consumed.
            if (d.type == TType.STOP) {
                validate();
                return;
            }

            switch (d.id) {
                case 1:
                    if (d.type == TType.STRING) {
                        this.authToken = iProtocol.readString();
                        break;
                    }
                    // A known id that arrives with an unexpected wire type is skipped, and the
                    // field keeps its previous value instead of being read with the wrong decoder.
                    TProtocolUtil.skip(iProtocol, d.type, Integer.MAX_VALUE);
                    break;

                case 2:
                    if (d.type == TType.STRING) {
                        this.deviceIdentifier = iProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(iProtocol, d.type, Integer.MAX_VALUE);
                    break;

                case 3:
                    if (d.type == TType.STRING) {
                        this.userAgent = iProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(iProtocol, d.type, Integer.MAX_VALUE);
                    break;

                case 4:
                    if (d.type == TType.STRING) {
                        this.version = iProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(iProtocol, d.type, Integer.MAX_VALUE);
                    break;

                case 5:
                    if (d.type == TType.I32) {
                        // The raw int is mapped through AppType.findByValue; the location enums at
                        // ids 6 and 7 use the same pattern with their own types.
                        this.appType = AppType.findByValue(iProtocol.readI32());
                        break;
                    }
                    TProtocolUtil.skip(iProtocol, d.type, Integer.MAX_VALUE);
                    break;

                case 6:
                    if (d.type == TType.I32) {
                        this.locationType = LocationType.findByValue(iProtocol.readI32());
                        break;
                    }
                    TProtocolUtil.skip(iProtocol, d.type, Integer.MAX_VALUE);
                    break;

                case 7:
                    if (d.type == TType.I32) {
                        this.locationConfigType = LocationConfigType.findByValue(iProtocol.readI32());
                        break;
                    }
                    TProtocolUtil.skip(iProtocol, d.type, Integer.MAX_VALUE);
                    break;

                // Ids outside 1 to 7 are skipped whole, so the next readFieldBegin starts at a
                // field header.
                default:
                    TProtocolUtil.skip(iProtocol, d.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    /**
     * Passing true does nothing, since a field becomes set only by assigning a value; passing
     * false clears it to null. The other six IsSet setters behave the same way.
     */
    public void setAppTypeIsSet(boolean flag) {
        if (!flag) {
            this.appType = null;
        }
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setAuthTokenIsSet(boolean flag) {
        if (!flag) {
            this.authToken = null;
        }
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setDeviceIdentifierIsSet(boolean flag) {
        if (!flag) {
            this.deviceIdentifier = null;
        }
    }

    public void setLocationConfigType(LocationConfigType locationConfigType) {
        this.locationConfigType = locationConfigType;
    }

    public void setLocationConfigTypeIsSet(boolean flag) {
        if (!flag) {
            this.locationConfigType = null;
        }
    }

    public void setLocationType(LocationType locationType) {
        this.locationType = locationType;
    }

    public void setLocationTypeIsSet(boolean flag) {
        if (!flag) {
            this.locationType = null;
        }
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setUserAgentIsSet(boolean flag) {
        if (!flag) {
            this.userAgent = null;
        }
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionIsSet(boolean flag) {
        if (!flag) {
            this.version = null;
        }
    }

    /**
     * Only the auth token is checked; the other six fields may all be null.
     */
    public void validate() throws TException {
        if (authToken == null) {
            throw new TProtocolException("Required field 'authToken' is unset! Struct:" + toString());
        }
    }

    /**
     * Validation comes first, so a context without an auth token throws before any bytes are
     * written and before the protocol null check.
     */
    public void write(TProtocol iProtocol) throws TException {
        validate();
        Objects.requireNonNull(iProtocol);

        // Each field is written only when set, in id order; the enum fields are written as their
        // int values via getValue.
        if (authToken != null) {
            iProtocol.writeFieldBegin(AUTH_TOKEN_FIELD);
            iProtocol.writeString(authToken);
        }

        if (isSetDeviceIdentifier()) {
            iProtocol.writeFieldBegin(DEVICE_IDENTIFIER_FIELD);
            iProtocol.writeString(deviceIdentifier);
        }

        if (isSetUserAgent()) {
            iProtocol.writeFieldBegin(USER_AGENT_FIELD);
            iProtocol.writeString(userAgent);
        }

        if (isSetVersion()) {
            iProtocol.writeFieldBegin(VERSION_FIELD);
            iProtocol.writeString(version);
        }

        if (isSetAppType()) {
            iProtocol.writeFieldBegin(APP_TYPE_FIELD);
            iProtocol.writeI32(appType.getValue());
        }

        if (isSetLocationType()) {
            iProtocol.writeFieldBegin(LOCATION_TYPE_FIELD);
            iProtocol.writeI32(locationType.getValue());
        }

        if (isSetLocationConfigType()) {
            iProtocol.writeFieldBegin(LOCATION_CONFIG_TYPE_FIELD);
            iProtocol.writeI32(locationConfigType.getValue());
        }

        // end-of-struct marker
        ((TBinaryProtocol) iProtocol).writeByte((byte) 0);
    }
}
