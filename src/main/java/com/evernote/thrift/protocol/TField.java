package com.evernote.thrift.protocol;

/** A field header: its name (not sent on the wire), wire type and id. Type STOP ends a struct. */
public class TField {
    public final String name;
    public final byte type;
    public final short id;

    public TField() {
        this("", TType.STOP, (short) 0);
    }

    public TField(String name, byte type, short id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }
}
