/*
 * Reads and discards one encoded value of a known type, so a decoder can pass over fields it does
 * not recognise and stay aligned with the stream. Containers are walked by reading their header
 * and skipping each element in turn, with one less unit of depth at each level.
 */
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;

/** Skips a value of a given type, so that fields a reader does not know are passed over. */
public final class TProtocolUtil {

    private TProtocolUtil() {
    }

    public static void skip(TProtocol prot, byte type, int maxDepth) throws TException {
        // The depth budget caps recursion into nested values. Example: at maxDepth 1 an i32 is
        // skipped, but the first field inside a struct calls skip with 0 and throws.
        if (maxDepth <= 0) {
            throw new TProtocolException("Maximum skip depth exceeded");
        }
        switch (type) {
            case TType.BOOL:
            case TType.BYTE:
                prot.readByte();
                break;
            case TType.I16:
                prot.readI16();
                break;
            case TType.I32:
                prot.readI32();
                break;
            case TType.I64:
            // A double takes eight bytes, like an i64, so reading it as an i64 consumes exactly
            // its width.
            case TType.DOUBLE:
                prot.readI64();
                break;
            case TType.STRING:
                // A string is consumed as length-prefixed bytes, without decoding UTF-8.
                prot.readBinary();
                break;
            case TType.STRUCT:
                while (true) {
                    TField field = prot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    skip(prot, field.type, maxDepth - 1);
                }
                break;
            case TType.MAP: {
                TMap map = prot.readMapBegin();
                for (int i = 0; i < map.size; i++) {
                    skip(prot, map.keyType, maxDepth - 1);
                    skip(prot, map.valueType, maxDepth - 1);
                }
                break;
            }
            case TType.SET:
            case TType.LIST: {
                TList list = prot.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    skip(prot, list.elemType, maxDepth - 1);
                }
                break;
            }
            default:
                // For an unlisted code, including VOID, there is no way to tell how many bytes the
                // value has, so skipping stops here.
                throw new TProtocolException("Unknown type " + type);
        }
    }
}
