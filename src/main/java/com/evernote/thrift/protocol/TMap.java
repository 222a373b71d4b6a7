package com.evernote.thrift.protocol;

/** A map header: the key type, the value type and the number of entries. */
public class TMap {
    public final byte keyType;
    public final byte valueType;
    public final int size;

    public TMap(byte keyType, byte valueType, int size) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.size = size;
    }
}
