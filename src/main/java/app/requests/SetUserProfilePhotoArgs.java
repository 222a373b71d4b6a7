/*
 * Writes setUserProfilePhoto arguments: the token as field 1 and the photo bytes as field 2, each
 * only when non-null, then the stop marker.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** setUserProfilePhoto arguments. */
class SetUserProfilePhotoArgs {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    /**
     * Thrift carries binary data under the STRING wire type, so the photo field is declared as
     * STRING yet written with writeBinary.
     */
    private static final TField PHOTO_FIELD = new TField("photo", TType.STRING, (short) 2);

    private final String authenticationToken;
    /**
     * Stored as passed, not copied, so changes the caller makes to the array before write reach
     * the output.
     */
    private final byte[] photo;

    SetUserProfilePhotoArgs(String authenticationToken, byte[] photo) {
        this.authenticationToken = authenticationToken;
        this.photo = photo;
    }

    public void write(TProtocol protocol) throws TException {
        if (authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            protocol.writeString(authenticationToken);
        }
        if (photo != null) {
            protocol.writeFieldBegin(PHOTO_FIELD);
            protocol.writeBinary(photo);
        }
        protocol.writeFieldStop();
    }
}
