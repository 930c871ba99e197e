/*
 * Wraps one process-wide SharedPreferences file with typed read and write helpers, and records
 * whether the default locale is Chinese. init must run with an Activity before the helpers do real
 * work. Until then, reads return 0 or "" and writes return false without storing anything.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

public class ConfigSettings {
    private static SharedPreferences prefs;

    public static int readInt(String key) {
        // Missing keys also read as 0, so a stored 0 cannot be told apart from an absent key.
        if (prefs == null) return 0;
        return prefs.getInt(key, 0);
    }

    /**
    用于从SharedPreferences读取String，参数为字符串的变量名，如果取不到则返回空字符串
     */
    public static String readString(String key) {
        if (prefs == null) return "";
        return prefs.getString(key, "");
    }

    public static void init(Activity act) {
        // The preferences file is opened only on the first call. Later calls keep the existing
        // instance but still refresh isChinese.
        if (prefs == null) {
            prefs = act.getSharedPreferences("CONFIGSP", Context.MODE_PRIVATE);
        }
        detectChinese();
    }

    public static boolean writeInt(String key, int value) {
        if (prefs == null) return false;
        // commit writes synchronously and returns whether the value was persisted; that result is
        // passed back to the caller.
        return prefs.edit().putInt(key, value).commit();
    }

    /**
    用于向SharedPreferences写入String类型数据
    */
    public static boolean writeString(String key, String value) {
        if (prefs == null) return false;
        return prefs.edit().putString(key, value).commit();
    }

    public static boolean isChinese = false;

    public static void detectChinese() {
        try {
            String language = Locale.getDefault().getLanguage();
            // Matches language codes ending in "zh", such as "zh". Any other code, or an empty
            // one, sets the flag to false.
            if (!TextUtils.isEmpty(language) && language.endsWith("zh"))
                ConfigSettings.isChinese = true;
            else
                ConfigSettings.isChinese = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
