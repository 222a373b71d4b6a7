/*
 * Encodes a method call as a thrift CALL message, sends it, and decodes the matching reply into a
 * return value or a thrown exception. call and exchange drive the round trip: writeArg puts each
 * non-null argument on the output protocol according to its Java class, and readValue decodes the
 * result field recursively, building structs through the supplied factory. The sequence counter
 * seqid_ is the only state carried between calls; each call increments it and the reply must echo
 * it, so one exchange has to finish before the next begins.
 */
package com.evernote.thrift;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * A client of one of the service's thrift stores. A call's arguments go out as fields 1..n; the
 * reply carries the result as field 0, or the service's refusal as field 1 (ParameterException),
 * 2 (NoteSpec) or 3 (IdentifierException). Calls on one instance must not overlap.
 */
public abstract class ThriftClient implements TServiceClient {
    protected TProtocol inputProtocol_;
    protected TProtocol outputProtocol_;
    /**
     * Incremented before each call, so the first call sends 1, and a reply carrying any other
     * seqid is rejected.
     */
    protected int seqid_;

    protected ThriftClient(TProtocol iprot, TProtocol oprot) {
        inputProtocol_ = iprot;
        outputProtocol_ = oprot;
    }

    @Override
    public TProtocol getInputProtocol() {
        return inputProtocol_;
    }

    @Override
    public TProtocol getOutputProtocol() {
        return outputProtocol_;
    }

    protected <T> T call(String method, Supplier<? extends TBase<?>> newResult, Object... args)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        // For calls that return a value: a reply with neither a result nor a refusal ends in
        // MISSING_RESULT rather than null.
        return exchange(method, newResult, false, args);
    }

    /**
     * Sends one call and reads its reply. A struct result (or the elements of a list result) is
     * read through newResult; any other result type needs none. A void call has no result.
     */
    @SuppressWarnings("unchecked")
    protected <T> T exchange(String method, Supplier<? extends TBase<?>> newResult, boolean voidCall, Object... args)
            throws ParameterException, NoteSpec, IdentifierException, TException {
        outputProtocol_.writeMessageBegin(new TMessage(method, TMessageType.CALL, ++seqid_));
        // Argument i goes out as field id i+1, and a null argument writes no field, so the service
        // sees it as unset; for example args ("token", null, 5) write field 1 as a string and
        // field 3 as an i32.
        for (short id = 1; id <= args.length; id++) {
            if (args[id - 1] != null) {
                writeArg(id, args[id - 1]);
            }
        }
        outputProtocol_.writeFieldStop();
        outputProtocol_.writeMessageEnd();
        outputProtocol_.getTransport().flush();

        TMessage msg = inputProtocol_.readMessageBegin();
        // This message carries a TApplicationException struct in place of a result struct; its end
        // is read before throwing, so the input stays at a message boundary.
        if (msg.type == TMessageType.EXCEPTION) {
            TApplicationException x = TApplicationException.read(inputProtocol_);
            inputProtocol_.readMessageEnd();
            throw x;
        }
        // Checked only after the EXCEPTION case, so an application error is thrown even when its
        // seqid differs.
        if (msg.seqid != seqid_) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, method + " failed: out of sequence response");
        }
        Object success = null;
        Exception refusal = null;
        while (true) {
            TField field = inputProtocol_.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // Field 0 is decoded whatever its wire type; a type that readValue has no case for is
            // skipped and yields null, which then counts as no result.
            if (field.id == 0) {
                success = readValue(field.type, newResult);
            } else if (field.id >= 1 && field.id <= 3 && field.type == TType.STRUCT) {
                TBase<?> exception = field.id == 1 ? new ParameterException()
                        : field.id == 2 ? new NoteSpec() : new IdentifierException();
                exception.read(inputProtocol_);
                refusal = (Exception) exception;
            } else {
                TProtocolUtil.skip(inputProtocol_, field.type, Integer.MAX_VALUE);
            }
        }
        inputProtocol_.readMessageEnd();
        // A non-null result is returned even when a refusal field was also read.
        if (success != null) {
            return (T) success;
        }
        if (refusal instanceof ParameterException) {
            throw (ParameterException) refusal;
        } else if (refusal instanceof NoteSpec) {
            throw (NoteSpec) refusal;
        } else if (refusal instanceof IdentifierException) {
            throw (IdentifierException) refusal;
        } else if (voidCall) {
            return null;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, method + " failed: unknown result");
    }

    /**
     * Recurses into list elements and into map keys and values with the same factory, so every
     * struct at any depth is built by newResult; for example, a list of structs comes back as a
     * List of the TBase objects newResult made.
     */
    private Object readValue(byte type, Supplier<? extends TBase<?>> newResult) throws TException {
        switch (type) {
            case TType.BOOL:
                return inputProtocol_.readBool();
            case TType.I32:
                return inputProtocol_.readI32();
            case TType.I64:
                return inputProtocol_.readI64();
            case TType.STRING:
                return inputProtocol_.readString();
            case TType.LIST: {
                TList list = inputProtocol_.readListBegin();
                List<Object> elements = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    elements.add(readValue(list.elemType, newResult));
                }
                return elements;
            }
            case TType.MAP: {
                TMap map = inputProtocol_.readMapBegin();
                Map<Object, Object> entries = new HashMap<>(map.size);
                for (int i = 0; i < map.size; i++) {
                    entries.put(readValue(map.keyType, newResult), readValue(map.valueType, newResult));
                }
                return entries;
            }
            case TType.STRUCT: {
                TBase<?> struct = newResult.get();
                struct.read(inputProtocol_);
                return struct;
            }
            default:
                // Any other type is consumed so the stream stays aligned and comes back as null,
                // which inside a list becomes a null element.
                TProtocolUtil.skip(inputProtocol_, type, Integer.MAX_VALUE);
                return null;
        }
    }

    /**
     * Chooses the wire type from the argument's runtime class, tested in this order; anything not
     * matched is cast to TBase and written as a struct, so an argument of another class throws
     * ClassCastException.
     */
    private void writeArg(short id, Object arg) throws TException {
        if (arg instanceof String) {
            outputProtocol_.writeFieldBegin(new TField("", TType.STRING, id));
            outputProtocol_.writeString((String) arg);
        } else if (arg instanceof byte[]) {
            outputProtocol_.writeFieldBegin(new TField("", TType.STRING, id));
            outputProtocol_.writeBinary((byte[]) arg);
        } else if (arg instanceof Boolean) {
            outputProtocol_.writeFieldBegin(new TField("", TType.BOOL, id));
            outputProtocol_.writeBool((Boolean) arg);
        } else if (arg instanceof Integer) {
            outputProtocol_.writeFieldBegin(new TField("", TType.I32, id));
            outputProtocol_.writeI32((Integer) arg);
        } else if (arg instanceof Long) {
            outputProtocol_.writeFieldBegin(new TField("", TType.I64, id));
            outputProtocol_.writeI64((Long) arg);
        } else if (arg instanceof List) {
            List<?> list = (List<?>) arg;
            outputProtocol_.writeFieldBegin(new TField("", TType.LIST, id));
            // The first element decides the element type for the whole list: a TBase gives STRUCT,
            // a Long gives I64 and anything else gives STRING, and every element is then cast to
            // that type. An empty list is sent as a STRING list of size 0.
            boolean structs = !list.isEmpty() && list.get(0) instanceof TBase;
            boolean longs = !list.isEmpty() && list.get(0) instanceof Long;
            outputProtocol_.writeListBegin(new TList(structs ? TType.STRUCT : longs ? TType.I64 : TType.STRING, list.size()));
            for (Object element : list) {
                if (structs) {
                    ((TBase<?>) element).write(outputProtocol_);
                } else if (longs) {
                    outputProtocol_.writeI64((Long) element);
                } else {
                    outputProtocol_.writeString((String) element);
                }
            }
        } else if (arg instanceof Map) {
            // A map of string lists: the binary protocol's map header (key type, value type, size)
            // then each name and its list.
            Map<?, ?> map = (Map<?, ?>) arg;
            outputProtocol_.writeFieldBegin(new TField("", TType.MAP, id));
            // Keys must be Strings and values must be Lists of Strings, since each is cast without
            // a check.
            outputProtocol_.writeByte(TType.STRING);
            outputProtocol_.writeByte(TType.LIST);
            outputProtocol_.writeI32(map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                outputProtocol_.writeString((String) entry.getKey());
                List<?> values = (List<?>) entry.getValue();
                outputProtocol_.writeListBegin(new TList(TType.STRING, values.size()));
                for (Object value : values) {
                    outputProtocol_.writeString((String) value);
                }
            }
        } else {
            outputProtocol_.writeFieldBegin(new TField("", TType.STRUCT, id));
            ((TBase<?>) arg).write(outputProtocol_);
        }
    }
}
