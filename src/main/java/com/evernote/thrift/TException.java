package com.evernote.thrift;

/** Base of every error raised while encoding, sending or decoding a thrift call. */
public class TException extends Exception {

    public TException() {
    }

    public TException(String message) {
        super(message);
    }

    public TException(Throwable cause) {
        super(cause);
    }

    public TException(String message, Throwable cause) {
        super(message, cause);
    }
}
