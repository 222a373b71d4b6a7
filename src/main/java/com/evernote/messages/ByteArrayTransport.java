/*
 * Serves a fixed byte array to a thrift protocol reader in order, with one cursor that advances on
 * each read; writing is refused.
 */
package com.evernote.messages;

import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

/** Reads a thrift message out of bytes already received, such as a push message's payload. */
public class ByteArrayTransport extends TTransport {
    private final byte[] data;
    private int position;

    public ByteArrayTransport(byte[] data) {
        this.data = data;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        // Copies whichever is smaller, the request or what remains. With 10 bytes and position 8,
        // a read of 4 returns 2, and the next read throws.
        int count = Math.min(len, data.length - position);
        if (count <= 0) {
            throw new TTransportException("end of data");
        }
        System.arraycopy(data, position, buf, off, count);
        position += count;
        return count;
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException("read-only transport");
    }
}
