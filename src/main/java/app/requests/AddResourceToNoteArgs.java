/*
 * Writes the two arguments of an addResourceToNote call as a Thrift struct body: the token as
 * field 1, then the resource as field 2, each only when non-null. The stop marker that ends the
 * struct follows.
 */
package app.requests;

import app.note.Resource;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** addResourceToNote arguments. */
class AddResourceToNoteArgs {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField RESOURCE_FIELD = new TField("resource", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final Resource resource;

    AddResourceToNoteArgs(String authenticationToken, Resource resource) {
        this.authenticationToken = authenticationToken;
        this.resource = resource;
    }

    public void write(TProtocol protocol) throws TException {
        if (authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            protocol.writeString(authenticationToken);
        }
        // The resource writes its own nested struct through its write method, so its fields come
        // right after this field header.
        if (resource != null) {
            protocol.writeFieldBegin(RESOURCE_FIELD);
            resource.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
