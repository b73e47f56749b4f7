/*
 * Static string helpers that delegate to java.lang.String methods, plus one that strips
 * surrounding delimiters.
 */
package strings;

public final class StringUtils {
    private StringUtils() {
    }

    public static CharSequence trim(String text) {
        return text.trim();
    }

    public static boolean isBlank(String text) {
        // True for the empty string and for text made only of whitespace.
        return text.isBlank();
    }

    /** The first index of part at or after from; the last argument is unused. */
    public static int indexOf(String text, String part, int from, boolean ignoreCase, int unused) {
        // With ignoreCase, both strings are lowercased first, so the index refers to the
        // lowercased text.
        return ignoreCase ? text.toLowerCase().indexOf(part.toLowerCase(), from) : text.indexOf(part, from);
    }

    /** The last index of part in text; the first argument is unused. */
    public static int lastIndexOf(int unused, String text, String part) {
        return text.lastIndexOf(part);
    }

    /** The text inside the given delimiters, or the text itself when they don't surround it. */
    public static String substringBetween(String text, String open, String close) {
        // The length check rejects overlapping delimiters. "ab" with open "ab" and close "b"
        // passes both affix tests but is returned unchanged, while "[x]" with "[" and "]" gives
        // "x".
        if (text.length() >= open.length() + close.length() && text.startsWith(open) && text.endsWith(close)) {
            return text.substring(open.length(), text.length() - close.length());
        }
        return text;
    }
}
