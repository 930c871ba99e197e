/*
 * install fires an ACTION_VIEW intent with the apk's file URI and the package-archive MIME type,
 * so the system installer opens on it. isAppRunning scans ActivityManager's running processes for
 * one whose name equals the package name exactly.
 */
package app.tools.install;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * Hands a downloaded apk to the system installer, and tells whether an app's process is running.
 */
public class ApkInstaller {

    /**
     * Opens the system installer on the apk; the user confirms the installation there.
     */
    public static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True when a running process bears the name of packageName (an app's main process does).
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is reported as not running.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only exact names match, so a secondary process named like "pkg:remote" does not
            // count as the app running.
            if (packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }
}
