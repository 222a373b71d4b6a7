package com.evernote.thrift.protocol;

/** A set header: the element type and the number of elements, encoded as a list header is. */
public class TSet {
    public final byte elemType;
    public final int size;

    public TSet(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
