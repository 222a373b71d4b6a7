/*
 * Carries a share-note event as a Thrift struct of nine optional fields, numbered 1 to 9. Each
 * primitive field has an IsSet flag that its setter or read turns on, while a string field counts
 * as set when it is non-null. write sends only the set fields, in id order, and then a stop
 * marker. read consumes field headers until that marker and stores each field whose id and wire
 * type it knows. read never clears a field, so a field absent from the input keeps its earlier
 * value.
 */
package requests;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** A note shared to another service, logged by the utility service. */
public class ShareNoteEvent implements TBase<ShareNoteEvent> {
    /**
     * Each descriptor holds a field's name, wire type and id. write sends it as the field's
     * header, and read's switch expects the same id and type, so the two must change together.
     */
    private static final TField NOTE_OWNER_ID_FIELD = new TField("noteOwnerId", TType.I32, (short) 1);
    private static final TField NOTE_GUID_FIELD = new TField("noteGuid", TType.STRING, (short) 2);
    private static final TField QUALIFIER_FIELD = new TField("qualifier", TType.STRING, (short) 3);
    private static final TField IDENTITY_ID_FIELD = new TField("identityId", TType.I32, (short) 4);
    private static final TField SUCCESS_FIELD = new TField("success", TType.BOOL, (short) 5);
    private static final TField TIME_STAMP_FIELD = new TField("timeStamp", TType.I64, (short) 6);
    private static final TField AUTH_TOKEN_FIELD = new TField("authToken", TType.STRING, (short) 7);
    private static final TField SIGN_FIELD = new TField("sign", TType.STRING, (short) 8);
    private static final TField USER_AGENT_FIELD = new TField("userAgent", TType.STRING, (short) 9);

    private int noteOwnerId;
    /**
     * An int cannot be null, so this flag tells an unset owner id from a real 0. isSetNoteOwnerId
     * and write both rely on it.
     */
    private boolean noteOwnerIdIsSet;
    private String noteGuid;
    private String qualifier;
    private int identityId;
    private boolean identityIdIsSet;
    private boolean success;
    /**
     * The flag is needed because false is a real value. After setSuccess(false), write still sends
     * field 5 as false, while an event whose setSuccess was never called sends no field 5.
     */
    private boolean successIsSet;
    private long timeStamp;
    private boolean timeStampIsSet;
    private String authToken;
    private String sign;
    private String userAgent;

    public int getNoteOwnerId() {
        return noteOwnerId;
    }

    public void setNoteOwnerId(int noteOwnerId) {
        this.noteOwnerId = noteOwnerId;
        // A setter only ever turns the flag on, and nothing shown turns it off again.
        this.noteOwnerIdIsSet = true;
    }

    public boolean isSetNoteOwnerId() {
        return noteOwnerIdIsSet;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    /**
     * A string is present only when it is non-null, so an empty string is still written as field 2
     * while null leaves the field out.
     */
    public boolean isSetNoteGuid() {
        return noteGuid != null;
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public boolean isSetQualifier() {
        return qualifier != null;
    }

    public int getIdentityId() {
        return identityId;
    }

    public void setIdentityId(int identityId) {
        this.identityId = identityId;
        this.identityIdIsSet = true;
    }

    public boolean isSetIdentityId() {
        return identityIdIsSet;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
        this.successIsSet = true;
    }

    public boolean isSetSuccess() {
        return successIsSet;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
        this.timeStampIsSet = true;
    }

    public boolean isSetTimeStamp() {
        return timeStampIsSet;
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

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isSetSign() {
        return sign != null;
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

    @Override
    public void read(TProtocol protocol) throws TException {
        // Reads one field per pass until the STOP header, so fields may arrive in any order and
        // any of them may be missing.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    // Both the type and the id are checked. If field 1 arrives as a STRING, it is
                    // skipped rather than read as an int, and noteOwnerId and its flag stay
                    // unchanged.
                    if (field.type == TType.I32) {
                        this.noteOwnerId = protocol.readI32();
                        this.noteOwnerIdIsSet = true;
                    } else {
                        // skip consumes the whole value of the given type, nested content
                        // included, with Integer.MAX_VALUE as the depth limit. This keeps the
                        // stream aligned on the next header.
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.noteGuid = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.qualifier = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.I32) {
                        this.identityId = protocol.readI32();
                        this.identityIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.BOOL) {
                        // Only a BOOL header sets success and its flag, so an event that was read
                        // reports isSetSuccess as true even when the value is false.
                        this.success = protocol.readBool();
                        this.successIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.I64) {
                        // timeStamp holds a 64-bit value and is read only from an I64 header; an
                        // I32 header with id 6 is skipped.
                        this.timeStamp = protocol.readI64();
                        this.timeStampIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.authToken = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRING) {
                        this.sign = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == TType.STRING) {
                        this.userAgent = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids outside 1 to 9 are skipped whatever their type, so input from a sender with
                // extra fields can still be read.
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {

        // Fields are written in ascending id order, each one only when its isSet check passes. An
        // event with nothing set writes just the stop marker.
        if (isSetNoteOwnerId()) {
            protocol.writeFieldBegin(NOTE_OWNER_ID_FIELD);
            protocol.writeI32(noteOwnerId);
        }
        if (isSetNoteGuid()) {
            protocol.writeFieldBegin(NOTE_GUID_FIELD);
            protocol.writeString(noteGuid);
        }
        if (isSetQualifier()) {
            protocol.writeFieldBegin(QUALIFIER_FIELD);
            protocol.writeString(qualifier);
        }
        if (isSetIdentityId()) {
            protocol.writeFieldBegin(IDENTITY_ID_FIELD);
            protocol.writeI32(identityId);
        }
        if (isSetSuccess()) {
            protocol.writeFieldBegin(SUCCESS_FIELD);
            protocol.writeBool(success);
        }
        if (isSetTimeStamp()) {
            protocol.writeFieldBegin(TIME_STAMP_FIELD);
            protocol.writeI64(timeStamp);
        }
        if (isSetAuthToken()) {
            protocol.writeFieldBegin(AUTH_TOKEN_FIELD);
            protocol.writeString(authToken);
        }
        if (isSetSign()) {
            protocol.writeFieldBegin(SIGN_FIELD);
            protocol.writeString(sign);
        }
        if (isSetUserAgent()) {
            protocol.writeFieldBegin(USER_AGENT_FIELD);
            protocol.writeString(userAgent);
        }
        // The stop marker ends the struct, and read's loop returns when it sees it. Without the
        // marker, a reader would carry on into whatever bytes follow.
        protocol.writeFieldStop();
    }
}
