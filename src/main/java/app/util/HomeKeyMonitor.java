/*
 * Watches the system-dialog-close broadcast and tells a callback when its reason says the Home key
 * was pressed. start registers a fresh receiver and stop unregisters it, guarded by the registered
 * flag. The listener is read on each broadcast, so it may be set before or after start.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyMonitor {
    private String tag = "HomeKeyMonitor";
    private HomeKeyCallback listener;
    private HomeKeyReceiver receiver;
    private boolean registered;
    private IntentFilter filter;
    private Context context;


    public HomeKeyMonitor(Context context) {
        this.context = context;
    }

    public void setListener(HomeKeyCallback listener) {
        this.listener = listener;
    }

    /**
     * registered is set before registerReceiver, so stop relies on this flag rather than on the
     * registration succeeding.
     */
    public void start() {
        filter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        receiver = new HomeKeyReceiver();
        registered = true;
        context.registerReceiver(receiver, filter);
    }

    /**
     * Safe to call before start or twice in a row: the second call finds registered false and does
     * nothing.
     */
    public void stop() {
        if (receiver != null && registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        final String extraReason = "reason";

        final String homeKeyValue = "homekey";

        final String recentAppsValue = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(extraReason);
                // Broadcasts without a reason extra, or arriving while no listener is set, are
                // dropped. Only the "homekey" reason triggers the callback.
                if (reason != null && listener != null) {
                    if (reason.equals(homeKeyValue)) {
                        listener.onHomeKeyPressed();
                    }
                }
            }
        }
    }

    public interface HomeKeyCallback {
        void onHomeKeyPressed();
    }
}
