/*
 * encode turns each byte into two digits, high nibble first, and decode reverses this two
 * characters at a time.
 */
package codec;

/** Lower-case hexadecimal text for byte arrays and back; null stays null. */
public final class HexCodec {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexCodec() {
    }

    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask keeps the shifted value of a negative byte in 0 to 15, so byte -1 gives
            // "ff".
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(out);
    }

    /** Odd-length text or a non-hex digit throws IllegalArgumentException. */
    public static byte[] decode(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd length: " + hex);
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts upper-case digits too, so "FF" decodes like "ff".
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            // The cast keeps the low eight bits, so 0xff becomes byte -1.
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
