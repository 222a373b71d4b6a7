/*
 * Carries a refused call as a Thrift struct of an i32 error code (id 1) and the faulting
 * parameter's name (id 2). Both fields can come from the constructor or setters, or be filled by
 * read, which loops until the STOP field. write sends only the non-null fields and closes with a 0
 * stop byte through a TBinaryProtocol cast, so it needs that protocol.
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
 * A call the service refused because of what the caller sent: an error code and the name of the
 * parameter at fault. Field 1 is the code's value, field 2 the parameter.
 */
public class ParameterException extends Exception implements TBase<ParameterException> {
    private static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short) 1);
    private static final TField PARAMETER_FIELD_DESC = new TField("parameter", TType.STRING, (short) 2);

    private ErrorCode errorCode;
    private String parameter;

    public ParameterException() {
    }

    public ParameterException(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    @Override
    public String getMessage() {
        // Enum values print by name: BAD_DATA_FORMAT with parameter "Note.title" gives
        // "ParameterException(errorCode:BAD_DATA_FORMAT, parameter:Note.title)"; unset fields
        // print as null.
        return "ParameterException(errorCode:" + errorCode + ", parameter:" + parameter + ")";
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
                // A number that matches no ErrorCode gives null here, which a later write omits.
                errorCode = ErrorCode.findByValue(protocol.readI32());
            } else if (field.id == 2 && field.type == TType.STRING) {
                parameter = protocol.readString();
            } else {
                // Other ids or types are skipped so the stream stays in step.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        if (errorCode != null) {
            protocol.writeFieldBegin(ERROR_CODE_FIELD_DESC);
            // The code goes out as its number, not its name: BAD_DATA_FORMAT is written as 2.
            protocol.writeI32(errorCode.getValue());
        }
        if (parameter != null) {
            protocol.writeFieldBegin(PARAMETER_FIELD_DESC);
            protocol.writeString(parameter);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
