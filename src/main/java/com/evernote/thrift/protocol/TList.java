package com.evernote.thrift.protocol;

/** A list header: the element type and the number of elements. */
public class TList {
    public final byte elemType;
    public final int size;

    public TList(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
