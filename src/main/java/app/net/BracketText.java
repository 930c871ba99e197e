package app.net;

public class BracketText {
    public static String trimBeforeBracket(String string) {
        if (string == null) return string;
        int pos = string.indexOf("[");
        return pos >= 0 ? string.substring(0, pos) : string;
    }

    public static String extractBracketed(String string) {
        if (string == null) return string;
        int ls = string.indexOf("[");
        if (ls < 0) return string;
        // With no closing ']', everything after '[' to the end is returned, so "a[bc" gives "bc".
        int le = string.indexOf("]", ls);
        if (le < 0) {
            le = string.length();
        }
        return string.substring(ls + 1, le);
    }
}
