package errors;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** A call the service could not carry out on its side. */
public class NoteSpec extends TException implements TBase<NoteSpec> {
    private static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short) 1);
    private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short) 2);
    private static final TField RATE_LIMIT_DURATION_FIELD_DESC = new TField("rateLimitDuration", TType.I32, (short) 3);

    private ErrorCode errorCode;
    private String message;
    private int rateLimitDuration;
    private boolean[] __isset_vector = new boolean[1];

    public ErrorCode getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSetErrorCode() {
        return this.errorCode != null;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSetMessage() {
        return this.message != null;
    }

    public int getRateLimitDuration() {
        return this.rateLimitDuration;
    }

    public void setRateLimitDuration(int rateLimitDuration) {
        this.rateLimitDuration = rateLimitDuration;
        this.__isset_vector[0] = true;
    }

    public boolean isSetRateLimitDuration() {
        return this.__isset_vector[0];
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
                        this.message = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        this.rateLimitDuration = protocol.readI32();
                        this.__isset_vector[0] = true;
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
        if (isSetMessage()) {
            protocol.writeFieldBegin(MESSAGE_FIELD_DESC);
            protocol.writeString(this.message);
        }
        if (isSetRateLimitDuration()) {
            protocol.writeFieldBegin(RATE_LIMIT_DURATION_FIELD_DESC);
            protocol.writeI32(this.rateLimitDuration);
        }
        protocol.writeFieldStop();
    }
}
