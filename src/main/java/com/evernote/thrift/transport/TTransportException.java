package com.evernote.thrift.transport;

import com.evernote.thrift.TException;

/** A failure to move bytes: a broken connection, an HTTP error or data that ended early. */
public class TTransportException extends TException {

    public TTransportException(String message) {
        super(message);
    }

    public TTransportException(Throwable cause) {
        super(cause);
    }
}
