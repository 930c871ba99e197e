/*
 * Multiplies dp by the display density and rounds to the nearest pixel; for example, 12 dp at
 * density 1.5 gives 18 px.
 */
package app.util;

import android.content.Context;

/**
 * Converts dp values of the layouts to pixels of the current screen.
 */
public class DimenUtil {
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
