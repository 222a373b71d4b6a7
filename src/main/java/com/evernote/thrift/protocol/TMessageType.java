package com.evernote.thrift.protocol;

/** Kinds of message: a call, its reply, an error in place of a reply, or a call that expects no reply. */
public final class TMessageType {
    public static final byte CALL = 1;
    public static final byte REPLY = 2;
    public static final byte EXCEPTION = 3;
    public static final byte ONEWAY = 4;

    private TMessageType() {
    }
}
