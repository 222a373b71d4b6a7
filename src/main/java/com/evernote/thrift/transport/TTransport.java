package com.evernote.thrift.transport;

/** Moves the bytes of thrift messages. */
public abstract class TTransport {

    /** Reads up to len bytes, returning how many were read. */
    public abstract int read(byte[] buf, int off, int len) throws TTransportException;

    /** Reads exactly len bytes, or fails at the end of the data. */
    public int readAll(byte[] buf, int off, int len) throws TTransportException {
        int got = 0;
        while (got < len) {
            int ret = read(buf, off + got, len - got);
            if (ret <= 0) {
                throw new TTransportException("Cannot read. Remote side has closed. Tried to read " + len
                        + " bytes, but only got " + got + " bytes.");
            }
            got += ret;
        }
        return got;
    }

    public abstract void write(byte[] buf, int off, int len) throws TTransportException;

    /** Sends what was written. */
    public void flush() throws TTransportException {
    }

    public void close() {
    }
}
