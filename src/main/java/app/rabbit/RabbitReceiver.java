/*
 * Wraps one BroadcastReceiver for "<package name>.PUSH_NOTICE". start stores the context and the
 * handler, then registers the receiver. Each valid notice becomes two Handler messages, and stop
 * unregisters with the stored context. The handler is stored before registering, so it is set by
 * the time any broadcast arrives, and stop is only valid after start.
 */
package app.rabbit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import app.util.Logger;

/**
 * Receives the push notices meant for this app and hands them to the screen's handler.
 * A notice is a broadcast from another app with the action "<package name>.PUSH_NOTICE", an int
 * extra "type" (200, 201 or 202; 200 when absent) and a String extra "text". Each one becomes
 * message "type" with the text as obj, followed by message 203 that hides the text later.
 */
public class RabbitReceiver {
    public static final String ACTION_SUFFIX = ".PUSH_NOTICE";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TEXT = "text";
    private static final String TAG = "RabbitReceiver";
    private Context context;
    private Handler handler;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 200, so a notice that carries only text is treated as type
            // 200.
            int type = intent.getIntExtra(EXTRA_TYPE, 200);
            // Types outside 200..202 are dropped with a warning; for example, 199 or 203 sends no
            // message at all.
            if (type < 200 || type > 202) {
                Logger.warn(TAG, "ignore notice of type " + type);
                return;
            }
            // The text is null when the "text" extra is absent, and it is passed on as obj
            // unchanged.
            handler.sendMessage(handler.obtainMessage(type, intent.getStringExtra(EXTRA_TEXT)));
            // Both messages go to the same handler in sequence, so 203 always arrives after the
            // notice message it follows.
            handler.sendEmptyMessage(203);
        }
    };

    /**
     * Starts listening. uid is the device's user id; notices are addressed by the package's
     * action alone, so it is not needed here.
     */
    public void start(Context context, Handler handler, String packageName, String uid) {
        this.context = context;
        this.handler = handler;
        IntentFilter filter = new IntentFilter(packageName + ACTION_SUFFIX);
        // The notices come from another app, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From TIRAMISU on, registerReceiver takes an export flag; earlier releases use the
            // two-argument form below.
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        Logger.debug(TAG, "listening for " + packageName + ACTION_SUFFIX);
    }

    public void stop() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, and the
        // context is null before start, so stop must follow start.
        context.unregisterReceiver(receiver);
    }
}
