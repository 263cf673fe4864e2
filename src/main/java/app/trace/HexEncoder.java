/*
 * Lower-case hex encoding through a 512-char table: the first half holds each byte value's high
 * digit and the second half, at index | 256, its low digit, so one byte becomes two chars with two
 * array reads.
 */
package app.trace;

import java.util.Arrays;

public abstract class HexEncoder {
    public static final char[] HEX_DIGITS;

    static {
        char[] digits = new char[512];
        for (int i = 0; i < 256; i++) {
            // For i = 171 (0xab): digits[171] is 'a' from 171 >>> 4 = 10, and digits[427] is 'b'
            // from 171 & 15 = 11.
            digits[i] = "0123456789abcdef".charAt(i >>> 4);
            digits[i | 256] = "0123456789abcdef".charAt(i & 15);
        }
        HEX_DIGITS = digits;
        byte[] decodings = new byte[128];
        Arrays.fill(decodings, (byte) -1);
        for (int i = 0; i < 16; i++) {
            decodings["0123456789abcdef".charAt(i)] = (byte) i;
        }
    }

    public static void writeHexByte(byte b, char[] dest, int destOffset) {
        // Masking maps negative bytes into 0 to 255; for example -1 becomes 255 and is written as
        // ff.
        int index = b & 255;
        dest[destOffset] = HEX_DIGITS[index];
        dest[destOffset + 1] = HEX_DIGITS[index | 256];
    }

    /**
     * Writes eight zero bytes as sixteen '0' chars, so dest needs at least offset + 16 chars.
     */
    public static void writeZeroBytes(char[] dest, int offset) {
        writeHexByte((byte) 0, dest, offset);
        writeHexByte((byte) 0, dest, offset + 2);
        writeHexByte((byte) 0, dest, offset + 4);
        writeHexByte((byte) 0, dest, offset + 6);
        writeHexByte((byte) 0, dest, offset + 8);
        writeHexByte((byte) 0, dest, offset + 10);
        writeHexByte((byte) 0, dest, offset + 12);
        writeHexByte((byte) 0, dest, offset + 14);
    }
}
