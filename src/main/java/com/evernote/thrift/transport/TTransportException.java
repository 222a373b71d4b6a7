package com.evernote.thrift.transport;

import com.evernote.thrift.TException;

/** A failure to move bytes: a broken connection, an HTTP error or data that ended early. */
public class TTransportException extends TException {

    public TTransportException(String message) {
        super(message);
    }

    /** A failure of a kind the transport names by number; 3 is a connection that timed out. */
    public TTransportException(int type) {
        super("Transport failure of type " + type);
    }

    public TTransportException(Throwable cause) {
        super(cause);
    }
}
