/*
 * Adapts plain Java input and output streams to the transport interface, turning each IOException
 * into a TTransportException. Reads and writes go straight to the streams, so any buffering is the
 * streams' own.
 */
package com.evernote.thrift.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A transport over a pair of streams; either may be null when only one way is used. */
public class TIOStreamTransport extends TTransport {
    protected InputStream inputStream_;
    protected OutputStream outputStream_;

    public TIOStreamTransport(InputStream inputStream, OutputStream outputStream) {
        inputStream_ = inputStream;
        outputStream_ = outputStream;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        // A transport built without an input stream is write-only, and a read fails here with a
        // transport error.
        if (inputStream_ == null) {
            throw new TTransportException("Cannot read from null inputStream");
        }
        try {
            // The stream's count is returned unchanged, including -1 at end of stream, which
            // readAll turns into an error.
            return inputStream_.read(buf, off, len);
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        if (outputStream_ == null) {
            throw new TTransportException("Cannot write to null outputStream");
        }
        try {
            outputStream_.write(buf, off, len);
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }

    @Override
    public void flush() throws TTransportException {
        try {
            // With no output stream, flush does nothing, whereas write throws.
            if (outputStream_ != null) {
                outputStream_.flush();
            }
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }
}
