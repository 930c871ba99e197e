/*
 * Shows short toasts through the application context, so callers need no Activity.
 * showConnectError always uses the same fixed message.
 */
package app.net;

import android.widget.Toast;

import com.cts.live.app.StartApplication;

public class ToastUtils {
    public static void showConnectError() {
        Toast.makeText(StartApplication.getInstance(), "服务器连接失败", Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        Toast.makeText(StartApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
