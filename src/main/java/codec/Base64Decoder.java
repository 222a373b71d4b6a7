package codec;

import android.util.Base64;

/** Decodes Base64 data embedded in note XML; flags are those of android.util.Base64. */
public final class Base64Decoder {

    private Base64Decoder() {
    }

    public static byte[] decode(byte[] input, int offset, int length, int flags) {
        return Base64.decode(input, offset, length, flags);
    }
}
