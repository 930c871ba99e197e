/*
 * Cuts strings at square brackets: one method keeps the text before the first "[", the other keeps
 * the text inside the first bracket pair. Null input comes back as null.
 */
package app.net;

public class BracketText {
    public static String trimBeforeBracket(String string) {
        if (string == null) return string;
        int pos = string.indexOf("[");
        return pos >= 0 ? string.substring(0, pos) : string;
    }

    /**
     * For "abc[def]gh" this returns "def". With no closing bracket it returns everything after
     * "[", so "ab[cd" gives "cd". With no "[" the input is returned unchanged.
     */
    public static String extractBracketed(String string) {
        if (string == null) return string;
        int open = string.indexOf("[");
        if (open < 0) return string;
        int close = string.indexOf("]", open);
        if (close < 0) {
            close = string.length();
        }
        return string.substring(open + 1, close);
    }
}
