/*
 * Checks a string for IPv4 dotted-quad form with a split and a per-part regex; no name is resolved
 * here.
 */
package app.common;

/**
 * Tells which resolved addresses the portal URLs can use: IPv4 dotted quads only.
 */
public class IpValidator {

    /**
     * True for four dot-separated decimal parts of one to three digits, each 0..255.
     */
    public static boolean isValid(String ip) {
        // The -1 limit keeps trailing empty parts, so "1.2.3.4." gives five parts and "1.2.3."
        // gives an empty fourth part, and both fail.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
