/*
 * Carries a service-side error as a message plus one of the integer codes below, and converts it
 * to and from the thrift struct {1: string message, 2: i32 type}. read parses that struct field by
 * field and skips anything else; write emits the same two fields.
 */
package com.evernote.thrift;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** An error the service reports in place of a reply (message type EXCEPTION), or one the client finds in a reply. */
public class TApplicationException extends TException {
    /**
     * Codes stored in type_; read keeps UNKNOWN when the struct has no type field, and the client
     * raises BAD_SEQUENCE_ID and MISSING_RESULT from its own checks.
     */
    public static final int UNKNOWN = 0;
    public static final int UNKNOWN_METHOD = 1;
    public static final int INVALID_MESSAGE_TYPE = 2;
    public static final int WRONG_METHOD_NAME = 3;
    public static final int BAD_SEQUENCE_ID = 4;
    public static final int MISSING_RESULT = 5;
    public static final int INTERNAL_ERROR = 6;
    public static final int PROTOCOL_ERROR = 7;

    private static final TField MESSAGE_FIELD = new TField("message", TType.STRING, (short) 1);
    private static final TField TYPE_FIELD = new TField("type", TType.I32, (short) 2);

    protected int type_ = UNKNOWN;

    public TApplicationException(int type, String message) {
        super(message);
        type_ = type;
    }

    public int getType() {
        return type_;
    }

    /** Reads the struct {1: string message, 2: i32 type} that follows an EXCEPTION message header. */
    public static TApplicationException read(TProtocol protocol) throws TException {
        String message = null;
        int type = UNKNOWN;
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // A field is taken only when both its id and its wire type match, so an id 1 with a
            // non-string type falls through to skip and the message stays null.
            if (field.id == 1 && field.type == TType.STRING) {
                message = protocol.readString();
            } else if (field.id == 2 && field.type == TType.I32) {
                type = protocol.readI32();
            } else {
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
        return new TApplicationException(type, message);
    }

    public void write(TProtocol protocol) throws TException {
        // A null message is left out entirely, so a reader on the other side sees only the type
        // field and gets a null message back.
        if (getMessage() != null) {
            protocol.writeFieldBegin(MESSAGE_FIELD);
            protocol.writeString(getMessage());
        }
        protocol.writeFieldBegin(TYPE_FIELD);
        protocol.writeI32(type_);
        protocol.writeFieldStop();
    }
}
