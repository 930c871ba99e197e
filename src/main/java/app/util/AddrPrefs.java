/*
 * Opens a private SharedPreferences file kept apart from the other settings, and returns a fixed
 * package name.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AddrPrefs {
    /**
     * 获取私有数据存储的sharepreferences
     */
    public static SharedPreferences getAddrPrefs(Context context) {
        return context.getSharedPreferences("branenorSharedPreferences_addr", Context.MODE_PRIVATE);
    }

    public static String getPackageName(Context context) {
        // The context argument is ignored and the constant is always returned.
        return "com.cts.live";
    }
}
