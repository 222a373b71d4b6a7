package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

/** A thrift struct: it reads its fields from a protocol and writes them to one. */
public interface TBase<T> {

    void read(TProtocol protocol) throws TException;

    void write(TProtocol protocol) throws TException;
}
