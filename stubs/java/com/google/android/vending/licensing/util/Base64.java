/* Stand-in for the licensing library's (LVL) Base64 decoder, on the JDK's decoder. */
package com.google.android.vending.licensing.util;

public class Base64 {
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            // Rejects spaces and line breaks, which LVL's own decoder skips.
            return java.util.Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
