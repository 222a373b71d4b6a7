package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;

/** Malformed data: a bad version, a negative size or a required field left unset. */
public class TProtocolException extends TException {

    public TProtocolException(String message) {
        super(message);
    }
}
