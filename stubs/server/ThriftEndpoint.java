/*
 * Stand-in for the app's server (see StandInServer): one thrift service over HTTP. A call's
 * arguments are read as fields 1..n; the reply carries the result as field 0, or the refusal as
 * field 1 (ParameterException), 2 (NoteSpec) or 3 (IdentifierException), as the app's clients read them.
 */
package server;

import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TIOStreamTransport;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

abstract class ThriftEndpoint {

    /** The arguments of one call, by field id. */
    static final class Args {
        final Map<Short, Object> values = new HashMap<>();

        String str(int id) {
            Object value = values.get((short) id);
            return value == null ? null : new String((byte[]) value, StandardCharsets.UTF_8);
        }

        byte[] bytes(int id) {
            return (byte[]) values.get((short) id);
        }

        int i32(int id) {
            Object value = values.get((short) id);
            return value == null ? 0 : (Integer) value;
        }

        long i64(int id) {
            Object value = values.get((short) id);
            return value == null ? 0 : (Long) value;
        }

        boolean bool(int id) {
            return Boolean.TRUE.equals(values.get((short) id));
        }

        @SuppressWarnings("unchecked")
        <T> T get(int id) {
            return (T) values.get((short) id);
        }
    }

    /** The struct types of a method's struct and list-of-struct arguments, by field id. */
    protected abstract Map<Integer, Supplier<? extends TBase<?>>> argumentTypes(String method);

    /** Runs one call; returns its result (null for a void call) or throws the refusal. */
    protected abstract Object call(String method, Args args)
            throws TException, ParameterException, NoteSpec, IdentifierException;

    byte[] process(byte[] request) throws TException {
        TProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(request), null));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TProtocol out = new TBinaryProtocol(new TIOStreamTransport(null, bytes));
        TMessage message = in.readMessageBegin();
        Map<Integer, Supplier<? extends TBase<?>>> types = argumentTypes(message.name);
        if (types == null) {
            TProtocolUtil.skip(in, TType.STRUCT, Integer.MAX_VALUE);
            out.writeMessageBegin(new TMessage(message.name, TMessageType.EXCEPTION, message.seqid));
            new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + message.name + "'").write(out);
            return bytes.toByteArray();
        }
        Args args = readArgs(in, types);
        out.writeMessageBegin(new TMessage(message.name, TMessageType.REPLY, message.seqid));
        try {
            Object result = call(message.name, args);
            if (result != null) {
                writeValue(out, (short) 0, result);
            }
        } catch (ParameterException e) {
            writeValue(out, (short) 1, e);
        } catch (NoteSpec e) {
            writeValue(out, (short) 2, e);
        } catch (IdentifierException e) {
            writeValue(out, (short) 3, e);
        }
        out.writeFieldStop();
        return bytes.toByteArray();
    }

    private static Args readArgs(TProtocol in, Map<Integer, Supplier<? extends TBase<?>>> types) throws TException {
        Args args = new Args();
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                return args;
            }
            Supplier<? extends TBase<?>> type = types.get((int) field.id);
            if (field.type == TType.LIST) {
                TList list = in.readListBegin();
                List<Object> elements = new ArrayList<>();
                for (int i = 0; i < list.size; i++) {
                    elements.add(readValue(in, list.elemType, type));
                }
                args.values.put(field.id, elements);
            } else {
                args.values.put(field.id, readValue(in, field.type, type));
            }
        }
    }

    private static Object readValue(TProtocol in, byte type, Supplier<? extends TBase<?>> struct) throws TException {
        switch (type) {
            case TType.STRING:
                return in.readBinary();
            case TType.BOOL:
                return in.readBool();
            case TType.I16:
                return in.readI16();
            case TType.I32:
                return in.readI32();
            case TType.I64:
                return in.readI64();
            case TType.STRUCT:
                if (struct != null) {
                    TBase<?> value = struct.get();
                    value.read(in);
                    return value;
                }
                // fall through: a struct nobody asked for is skipped
            default:
                TProtocolUtil.skip(in, type, Integer.MAX_VALUE);
                return null;
        }
    }

    private static void writeValue(TProtocol out, short id, Object value) throws TException {
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            byte elemType = list.isEmpty() ? TType.STRUCT : typeOf(list.get(0));
            out.writeFieldBegin(new TField("", TType.LIST, id));
            out.writeListBegin(new TList(elemType, list.size()));
            for (Object element : list) {
                writeBare(out, element);
            }
            return;
        }
        out.writeFieldBegin(new TField("", typeOf(value), id));
        writeBare(out, value);
    }

    private static byte typeOf(Object value) {
        if (value instanceof String || value instanceof byte[]) {
            return TType.STRING;
        } else if (value instanceof Boolean) {
            return TType.BOOL;
        } else if (value instanceof Integer) {
            return TType.I32;
        } else if (value instanceof Long) {
            return TType.I64;
        }
        return TType.STRUCT;
    }

    private static void writeBare(TProtocol out, Object value) throws TException {
        if (value instanceof String) {
            out.writeString((String) value);
        } else if (value instanceof byte[]) {
            out.writeBinary((byte[]) value);
        } else if (value instanceof Boolean) {
            out.writeBool((Boolean) value);
        } else if (value instanceof Integer) {
            out.writeI32((Integer) value);
        } else if (value instanceof Long) {
            out.writeI64((Long) value);
        } else {
            ((TBase<?>) value).write(out);
        }
    }
}
