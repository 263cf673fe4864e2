/*
 * A single helper that joins two strings; a null operand appears as "null".
 */
package text;

/** String helpers. */
public final class TextUtil {
    public static String concat(String first, String second) {
        return first + second;
    }
}
