/*
 * Encodes thrift values as big-endian bytes over the transport held by TProtocol, and decodes them
 * again in the same layout. Each write fills the shared eight-byte scratch buffer and passes a
 * slice of it to the transport. Each read fills that buffer through readAll, which gets the full
 * count or throws, and then rebuilds the value. Message, field and collection headers are built
 * from these primitives, so a reader has to call the read methods in the same order the writer
 * called the matching writes.
 */
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransport;
import java.nio.charset.StandardCharsets;

/**
 * The thrift binary protocol: big-endian integers, strings and binaries as an i32 length and the
 * bytes, a field as its type byte and i16 id, a list as its element type byte and i32 size, and a
 * message header as the i32 version word (which carries the message type), the name and the seqid.
 */
public class TBinaryProtocol extends TProtocol {
    /**
     * Only the high 16 bits of the version word carry the version; the low byte carries the
     * message type. Example: a CALL header is written as 0x80010000 | 1 = 0x80010001.
     */
    protected static final int VERSION_MASK = 0xffff0000;
    protected static final int VERSION_1 = 0x80010000;

    /**
     * One primitive at a time passes through here; eight bytes is the width of the largest, an i64
     * or double.
     */
    private final byte[] buffer = new byte[8];

    /** Makes a binary protocol for a transport. */
    public static class Factory {

        public TProtocol getProtocol(TTransport transport) {
            return new TBinaryProtocol(transport);
        }
    }

    public TBinaryProtocol(TTransport transport) {
        super(transport);
    }

    @Override
    public void writeMessageBegin(TMessage message) throws TException {
        // OR-ing the type into the low byte lets one i32 hold both version and type, and
        // readMessageBegin takes the type back with & 0xff.
        writeI32(VERSION_1 | message.type);
        writeString(message.name);
        writeI32(message.seqid);
    }

    @Override
    public void writeMessageEnd() {
    }

    @Override
    public void writeFieldBegin(TField field) throws TException {
        writeByte(field.type);
        writeI16(field.id);
    }

    @Override
    public void writeFieldStop() throws TException {
        writeByte(TType.STOP);
    }

    @Override
    public void writeListBegin(TList list) throws TException {
        writeByte(list.elemType);
        writeI32(list.size);
    }

    @Override
    public void writeBool(boolean value) throws TException {
        writeByte(value ? (byte) 1 : (byte) 0);
    }

    @Override
    public void writeByte(byte value) throws TException {
        buffer[0] = value;
        trans_.write(buffer, 0, 1);
    }

    @Override
    public void writeI16(short value) throws TException {
        // High byte first; the casts keep only the low eight bits of each shift. Example: 0x1234
        // goes out as 0x12 then 0x34.
        buffer[0] = (byte) (value >> 8);
        buffer[1] = (byte) value;
        trans_.write(buffer, 0, 2);
    }

    @Override
    public void writeI32(int value) throws TException {
        for (int i = 0; i < 4; i++) {
            // Byte i takes the bits from 24 - 8i upward, so byte 0 is the most significant.
            // Example: 258 goes out as 00 00 01 02.
            buffer[i] = (byte) (value >> (24 - 8 * i));
        }
        trans_.write(buffer, 0, 4);
    }

    @Override
    public void writeI64(long value) throws TException {
        for (int i = 0; i < 8; i++) {
            buffer[i] = (byte) (value >> (56 - 8 * i));
        }
        trans_.write(buffer, 0, 8);
    }

    @Override
    public void writeDouble(double value) throws TException {
        writeI64(Double.doubleToLongBits(value));
    }

    @Override
    public void writeString(String value) throws TException {
        // The length prefix counts UTF-8 bytes, not chars: "é" is one char but is sent with length
        // 2.
        writeBinary(value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeBinary(byte[] value) throws TException {
        writeI32(value.length);
        trans_.write(value, 0, value.length);
    }

    @Override
    public TMessage readMessageBegin() throws TException {
        int version = readI32();
        // Only the version bits are compared, so any type in the low byte passes.
        if ((version & VERSION_MASK) != VERSION_1) {
            throw new TProtocolException("Bad version in readMessageBegin");
        }
        String name = readString();
        return new TMessage(name, (byte) (version & 0xff), readI32());
    }

    @Override
    public void readMessageEnd() {
    }

    @Override
    public TField readFieldBegin() throws TException {
        byte type = readByte();
        // A STOP byte has no id after it, so the id is read only for other types. Reading one
        // anyway would consume the first bytes of whatever follows the struct. The name is empty
        // because the wire carries none.
        return new TField("", type, type == TType.STOP ? 0 : readI16());
    }

    @Override
    public TList readListBegin() throws TException {
        byte elemType = readByte();
        int size = readI32();
        // A negative count can only come from bad data, so it is rejected before the header is
        // returned.
        if (size < 0) {
            throw new TProtocolException("Negative length: " + size);
        }
        return new TList(elemType, size);
    }

    @Override
    public TMap readMapBegin() throws TException {
        byte keyType = readByte();
        byte valueType = readByte();
        int size = readI32();
        if (size < 0) {
            throw new TProtocolException("Negative length: " + size);
        }
        return new TMap(keyType, valueType, size);
    }

    @Override
    public TSet readSetBegin() throws TException {
        TList list = readListBegin();
        return new TSet(list.elemType, list.size);
    }

    @Override
    public boolean readBool() throws TException {
        // Only the byte 1 reads as true; 0 and every other value read as false.
        return readByte() == 1;
    }

    @Override
    public byte readByte() throws TException {
        trans_.readAll(buffer, 0, 1);
        return buffer[0];
    }

    @Override
    public short readI16() throws TException {
        trans_.readAll(buffer, 0, 2);
        // The & 0xff stops each byte from being sign-extended before the bytes are joined. Without
        // it, a low byte of 0x80 would set all of the upper bits.
        return (short) (((buffer[0] & 0xff) << 8) | (buffer[1] & 0xff));
    }

    @Override
    public int readI32() throws TException {
        trans_.readAll(buffer, 0, 4);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Each step shifts the value up one byte and ORs in the next byte, which undoes
            // writeI32. Example: 00 00 01 02 gives 0, 0, 1, then 258.
            value = (value << 8) | (buffer[i] & 0xff);
        }
        return value;
    }

    @Override
    public long readI64() throws TException {
        trans_.readAll(buffer, 0, 8);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (buffer[i] & 0xff);
        }
        return value;
    }

    @Override
    public double readDouble() throws TException {
        return Double.longBitsToDouble(readI64());
    }

    @Override
    public String readString() throws TException {
        return new String(readBinary(), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] readBinary() throws TException {
        int size = readI32();
        if (size < 0) {
            throw new TProtocolException("Negative length: " + size);
        }
        byte[] bytes = new byte[size];
        // readAll fills the whole array or throws if the data ends first.
        trans_.readAll(bytes, 0, size);
        return bytes;
    }
}
