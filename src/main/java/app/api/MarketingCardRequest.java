/*
 * Models the request for marketing cards at one app location and serialises it as five optional
 * Thrift fields: the location type as a 32-bit number in field 1 and four strings in fields 2 to
 * 5. Each field is present exactly when non-null, and the isSet methods drive write, which emits
 * present fields in ascending id order and closes with the stop marker. read is the mirror image,
 * accepting any field order and skipping ids or types it does not expect.
 * MarketingCardRequestWriter nests this object as the single argument struct of the card call.
 */
package app.api;

import app.note.LocationConfigType;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** Asks for the marketing cards of one place in the app. */
public class MarketingCardRequest implements TBase<MarketingCardRequest> {
    /**
     * Ids 1 to 5 in these descriptors must match the case labels in read, or a value written here
     * would be skipped when read back.
     */
    private static final TField LOCATION_CONFIG_TYPE_FIELD = new TField("locationConfigType", TType.I32, (short) 1);
    private static final TField DEVICE_IDENTIFIER_FIELD = new TField("deviceIdentifier", TType.STRING, (short) 2);
    private static final TField USER_AGENT_FIELD = new TField("userAgent", TType.STRING, (short) 3);
    private static final TField AUTH_TOKEN_FIELD = new TField("authToken", TType.STRING, (short) 4);
    private static final TField VERSION_FIELD = new TField("version", TType.STRING, (short) 5);

    /**
     * Stored as the enum; the number sent for it comes from getValue.
     */
    private LocationConfigType locationConfigType;
    private String deviceIdentifier;
    private String userAgent;
    /**
     * Sent as field 4 like the other strings; an empty string still counts as set and is written,
     * only null leaves the field out.
     */
    private String authToken;
    private String version;

    public LocationConfigType getLocationConfigType() {
        return locationConfigType;
    }

    public void setLocationConfigType(LocationConfigType locationConfigType) {
        this.locationConfigType = locationConfigType;
    }

    public boolean isSetLocationConfigType() {
        return locationConfigType != null;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public boolean isSetDeviceIdentifier() {
        return deviceIdentifier != null;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public boolean isSetUserAgent() {
        return userAgent != null;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean isSetAuthToken() {
        return authToken != null;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isSetVersion() {
        return version != null;
    }

    /**
     * Fields are matched by id and type together; a string field arriving with any other type is
     * skipped, leaving its member at its prior value, so reading into a reused object can mix old
     * and new fields.
     */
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
                        this.locationConfigType = LocationConfigType.findByValue(protocol.readI32());
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.deviceIdentifier = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.userAgent = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.authToken = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.version = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Setting a field back to null removes it from the next write; for example with only
     * deviceIdentifier and version set, the output is field 2, field 5 and the stop marker.
     */
    @Override
    public void write(TProtocol protocol) throws TException {

        if (isSetLocationConfigType()) {
            protocol.writeFieldBegin(LOCATION_CONFIG_TYPE_FIELD);
            protocol.writeI32(locationConfigType.getValue());
        }
        if (isSetDeviceIdentifier()) {
            protocol.writeFieldBegin(DEVICE_IDENTIFIER_FIELD);
            protocol.writeString(deviceIdentifier);
        }
        if (isSetUserAgent()) {
            protocol.writeFieldBegin(USER_AGENT_FIELD);
            protocol.writeString(userAgent);
        }
        if (isSetAuthToken()) {
            protocol.writeFieldBegin(AUTH_TOKEN_FIELD);
            protocol.writeString(authToken);
        }
        if (isSetVersion()) {
            protocol.writeFieldBegin(VERSION_FIELD);
            protocol.writeString(version);
        }
        protocol.writeFieldStop();
    }
}
