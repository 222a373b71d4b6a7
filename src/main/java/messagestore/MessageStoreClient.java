package messagestore;

import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;

/**
 * Client of the message store, where the work-chat threads are kept. As with the note store, the
 * reply carries the service's refusal as field 1 (ParameterException), 2 (NoteSpec) or 3
 * (IdentifierException).
 */
public class MessageStoreClient implements TServiceClient {
    private final TProtocol inputProtocol;
    private final TProtocol outputProtocol;
    private int seqid;

    public MessageStoreClient(TProtocol inputProtocol, TProtocol outputProtocol) {
        this.inputProtocol = inputProtocol;
        this.outputProtocol = outputProtocol;
    }

    @Override
    public TProtocol getInputProtocol() {
        return inputProtocol;
    }

    @Override
    public TProtocol getOutputProtocol() {
        return outputProtocol;
    }

    public void renameThread(String authenticationToken, long threadId, String threadName)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        outputProtocol.writeMessageBegin(new TMessage("renameThread", TMessageType.CALL, ++seqid));
        outputProtocol.writeFieldBegin(new TField("authenticationToken", TType.STRING, (short) 1));
        outputProtocol.writeString(authenticationToken);
        outputProtocol.writeFieldBegin(new TField("threadId", TType.I64, (short) 2));
        outputProtocol.writeI64(threadId);
        outputProtocol.writeFieldBegin(new TField("threadName", TType.STRING, (short) 3));
        outputProtocol.writeString(threadName);
        outputProtocol.writeFieldStop();
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();

        TMessage message = inputProtocol.readMessageBegin();
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (message.seqid != seqid) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "renameThread failed: out of sequence response");
        }
        Exception refusal = null;
        while (true) {
            TField field = inputProtocol.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id >= 1 && field.id <= 3 && field.type == TType.STRUCT) {
                TBase<?> exception = field.id == 1 ? new ParameterException()
                        : field.id == 2 ? new NoteSpec() : new IdentifierException();
                exception.read(inputProtocol);
                refusal = (Exception) exception;
            } else {
                TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
            }
        }
        inputProtocol.readMessageEnd();
        if (refusal instanceof ParameterException) {
            throw (ParameterException) refusal;
        } else if (refusal instanceof NoteSpec) {
            throw (NoteSpec) refusal;
        } else if (refusal instanceof IdentifierException) {
            throw (IdentifierException) refusal;
        }
    }
}
