package com.evernote.thrift;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.io.Serializable;

/**
 * A struct whose fields the app neither reads nor sets: reading skips them all, and writing sends
 * none. Each such type of the service extends it under its own name.
 */
public abstract class OpaqueStruct<T> implements TBase<T>, Serializable {

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        protocol.writeFieldStop();
    }
}
