/*
 * Declares the operations a protocol provides for turning messages, struct fields, collection
 * headers and primitive values into bytes on a transport and back. The transport is fixed when the
 * protocol is built, so a protocol stays bound to one transport for its life. Writes and reads
 * come in matching pairs. Apart from the type bytes in field and collection headers, the stream
 * says nothing about what comes next, so a reader has to follow the writer's order exactly.
 */
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransport;

/** Encodes and decodes thrift values over a transport. */
public abstract class TProtocol {
    /**
     * Subclasses write and read through this field directly.
     */
    protected final TTransport trans_;

    protected TProtocol(TTransport transport) {
        trans_ = transport;
    }

    public TTransport getTransport() {
        return trans_;
    }

    public abstract void writeMessageBegin(TMessage message) throws TException;

    public abstract void writeMessageEnd() throws TException;

    public abstract void writeFieldBegin(TField field) throws TException;

    public abstract void writeFieldStop() throws TException;

    public abstract void writeListBegin(TList list) throws TException;

    public abstract void writeBool(boolean value) throws TException;

    public abstract void writeByte(byte value) throws TException;

    public abstract void writeI16(short value) throws TException;

    public abstract void writeI32(int value) throws TException;

    public abstract void writeI64(long value) throws TException;

    public abstract void writeDouble(double value) throws TException;

    public abstract void writeString(String value) throws TException;

    public abstract void writeBinary(byte[] value) throws TException;

    public abstract TMessage readMessageBegin() throws TException;

    public abstract void readMessageEnd() throws TException;

    public abstract TField readFieldBegin() throws TException;

    public abstract TList readListBegin() throws TException;

    public abstract TMap readMapBegin() throws TException;

    public abstract TSet readSetBegin() throws TException;

    public abstract boolean readBool() throws TException;

    public abstract byte readByte() throws TException;

    public abstract short readI16() throws TException;

    public abstract int readI32() throws TException;

    public abstract long readI64() throws TException;

    public abstract double readDouble() throws TException;

    public abstract String readString() throws TException;

    public abstract byte[] readBinary() throws TException;
}
