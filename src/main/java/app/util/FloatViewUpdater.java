/*
 * Shows live network traffic text in the caller's TextViews by driving FloatService. start
 * launches the service if it is not already running and registers a receiver for its traffic
 * broadcast. Each broadcast copies the traffic string into every TextView. stop stops the service
 * and unregisters the receiver, so it must follow a start on the same instance, because
 * unregistering a receiver that was never registered throws.
 */
package app.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.cts.live.service.FloatService;

import java.util.List;

public class FloatViewUpdater {
    /**
     * The empty check comes first and "".equals(null) is false, so a null name also returns false
     * without an exception.
     */
    public static boolean isServiceRunning(Context ctx, String className) {
        if ("".equals(className) || className == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are scanned, so a running service beyond that count
        // reports false.
        List<ActivityManager.RunningServiceInfo> info = am.getRunningServices(30);
        for (int i = 0; i < info.size(); i++) {
            if (info.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    private Context context;

    private TextView[] textViews;

    public FloatViewUpdater(Context context, TextView... textViews) {
        this.context = context;
        this.textViews = textViews;
    }

    public void start() {
        // Avoids a second startService while the service is already up. The receiver is registered
        // in either case.
        if (!isServiceRunning(context, "com.cts.live.service.FloatService")) {
            Intent intent = new Intent();
            intent.setClass(context, FloatService.class);
            context.startService(intent);

        }
        IntentFilter intentFilter = new IntentFilter(FloatService.netChangedAction);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Runs on the main thread for each broadcast. A null or empty extra shows the fallback text
     * instead of clearing the views.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(FloatService.netChangedAction)) {
                String traffic = intent.getStringExtra(FloatService.netChangedKey);
                for (int i = 0; i < textViews.length; i++) {
                    if (traffic != null && !traffic.equals(""))
                        textViews[i].setText(traffic);
                    else
                        textViews[i].setText("0uking/S");
                }
            }
        }
    };

    /**
     * The service is stopped even if another component started it.
     */
    public void stop() {
        Intent intent = new Intent();
        intent.setClass(context, FloatService.class);
        context.stopService(intent);
        context.unregisterReceiver(receiver);
    }

}
