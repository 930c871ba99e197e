/*
 * Reads the box's current video output mode from system properties and maps it to a small index.
 * It also writes a mode number into a sysfs screen-mode file. Neither method keeps any state
 * beyond the cached property prefix.
 */
package app.util;

import android.os.SystemProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DisplayModeUtils {
    public static String screenModePath = "/sys/class/video/screen_mode";

    private static String outputMode = "";
    /**
     * Read once when the class loads; every later lookup reuses this prefix.
     */
    private static String outputModePrefix = SystemProperties.get("ro.ubootenv.varible.prefix");

    public static int getOutputModeIndex() {
        // The property name is the prefix plus ".outputmode". A prefix of "ubootenv.var" would
        // give "ubootenv.var.outputmode".
        outputMode = SystemProperties.get(outputModePrefix + ".outputmode");
        // The indices do not follow resolution order: 576→0, 1080→1, 720→2, 480→3. Any other
        // value, including an empty one, gives 4. Progressive and interlaced variants map to the
        // same index.
        if (outputMode.equals("1080p") || outputMode.equals("1080i"))
            return 1;
        else if (outputMode.equals("576p") || outputMode.equals("576i"))
            return 0;
        else if (outputMode.equals("720p") || outputMode.equals("720i"))
            return 2;
        else if (outputMode.equals("480p") || outputMode.equals("480i"))
            return 3;
        else
            return 4;
    }

    public static int writeScreenMode(int mode) {
        boolean flag = false;
        // Returns 0 without trying to write when the sysfs node does not exist.
        if (new File(screenModePath).exists() == false) {
            flag = false;
            return flag ? 1 : 0;
        }
        try {
            FileWriter writer = new FileWriter(screenModePath);
            BufferedWriter bWriter = new BufferedWriter(writer);
            try {
                // Writes the decimal text, so mode 2 is written as "2".
                bWriter.write(Integer.toString(mode));
                flag = true;
            } finally {
                bWriter.close();
            }
        } catch (IOException e) {
            // Any IOException, including one thrown while closing, gives 0.
            flag = false;
            return flag ? 1 : 0;
        }
        // 1 means the write completed, 0 means it did not.
        return flag ? 1 : 0;
    }
}
