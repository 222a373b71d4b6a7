/*
 * Carries a service-side failure as a Thrift struct of an i32 error code (id 1) and a string
 * message (id 2). read turns the code's number into an ErrorCode and stores the message. write
 * emits only the set fields, then a 0 stop byte through a TBinaryProtocol cast. getMessage returns
 * the message field itself, so it is null when neither the constructor nor read set one.
 */
package errors;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

/**
 * A failure on the service's side: an error code and a message. Field 1 is the code's value,
 * field 2 the message.
 */
public class NoteSpec extends Exception implements TBase<NoteSpec> {
    private static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short) 1);
    private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short) 2);

    private ErrorCode errorCode;
    private String message;

    public NoteSpec() {
    }

    public NoteSpec(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.I32) {
                // findByValue gives null for a number no ErrorCode has, such as 99, so errorCode
                // becomes null and a later write leaves field 1 out.
                errorCode = ErrorCode.findByValue(protocol.readI32());
            } else if (field.id == 2 && field.type == TType.STRING) {
                message = protocol.readString();
            } else {
                // Skipping unknown ids or mismatched types keeps the remaining fields readable.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        if (errorCode != null) {
            protocol.writeFieldBegin(ERROR_CODE_FIELD_DESC);
            protocol.writeI32(errorCode.getValue());
        }
        if (message != null) {
            protocol.writeFieldBegin(MESSAGE_FIELD_DESC);
            protocol.writeString(message);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
