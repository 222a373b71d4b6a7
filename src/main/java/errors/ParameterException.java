package errors;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** A call the service refused because of what the caller sent: a bad token, a wrong password, missing or malformed data. parameter names what was wrong. */
public class ParameterException extends TException implements TBase<ParameterException> {
    private static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short) 1);
    private static final TField PARAMETER_FIELD_DESC = new TField("parameter", TType.STRING, (short) 2);

    private ErrorCode errorCode;
    private String parameter;

    public ErrorCode getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSetErrorCode() {
        return this.errorCode != null;
    }

    public String getParameter() {
        return this.parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public boolean isSetParameter() {
        return this.parameter != null;
    }

    public ParameterException() {
    }
    
    public ParameterException(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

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
                        this.errorCode = ErrorCode.findByValue(protocol.readI32());
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.parameter = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        if (isSetErrorCode()) {
            protocol.writeFieldBegin(ERROR_CODE_FIELD_DESC);
            protocol.writeI32(this.errorCode.getValue());
        }
        if (isSetParameter()) {
            protocol.writeFieldBegin(PARAMETER_FIELD_DESC);
            protocol.writeString(this.parameter);
        }
        protocol.writeFieldStop();
    }
}
