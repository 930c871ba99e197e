/*
 * Gates Android logging on a global debug flag and a numeric level. A message is logged only when
 * DebugFlags.enabled is true and currentLevel is strictly greater than that method's threshold.
 * The short names d, w and e forward to the long ones.
 */
package app.util;

import android.util.Log;

import app.styleables.DebugFlags;

public class Logger {
    /**
     * With 6, every method logs (6>4, 6>3, 6>1). Setting it to 4 drops debug but keeps info, warn
     * and error. Setting it to 1 silences everything.
     */
    public static int currentLevel = 6;
    public static int debugLevel = 4;
    public static int infoLevel = 3;
    public static int errorLevel = 1;

    public static void debug(String tag, String msg) {
        if (DebugFlags.enabled) {
            if (currentLevel > debugLevel)
                Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (DebugFlags.enabled) {
            if (currentLevel > errorLevel)
                Log.e(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (DebugFlags.enabled) {
            if (currentLevel > infoLevel)
                Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (DebugFlags.enabled) {
            // Warnings share the error threshold, so they are filtered exactly like errors.
            if (currentLevel > errorLevel)
                Log.w(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
