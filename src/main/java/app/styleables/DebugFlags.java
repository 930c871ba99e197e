/*
 * A single mutable static flag, false by default, that any code can read or set.
 */
package app.styleables;

/**
 * Build-wide debug switch: turns on Logger output, the player's native log level and the
 * middleware's debug mode. Off in a release build.
 */
public class DebugFlags {
    public static boolean enabled = false;
}
