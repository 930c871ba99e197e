/*
 * Provides the start-up and helpers shared by the app's Robolectric tests. servers starts the
 * local portal and EPG servers once, welcome and main launch an activity pointed at them, and host
 * plays the platform's part by creating video surfaces and starting requested services. run, until
 * and press advance the main looper in small steps with short real sleeps so background threads
 * also progress. screen renders every visible window and the latest toast as text, for assertions
 * and failure messages.
 */
package com.cts.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.AddrPrefs;

import com.branenor.udppush.BraneNorPlayerMessageService;
import com.branenor.ukingmodule.ukingjnic;
import com.cts.live.app.StartApplication;
import com.cts.live.ui.MainActivity;
import com.cts.live.ui.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import standin.EpgServer;
import standin.PortalServer;

/**
 * The set-top box around the app under Robolectric, shared by the start and the tests: the stand-in
 * servers on this machine, the host's part that Robolectric leaves out (the video surface's creation
 * callbacks, the services the app starts or binds), the remote's keys, the main looper, and the screen
 * as text.
 */
public class Box {
    public static PortalServer portal;
    public static EpgServer epg;
    /**
     * The current player message service, kept so the next main call can destroy it before binding
     * a fresh one.
     */
    private static ServiceController<BraneNorPlayerMessageService> messages;

    /** Starts the stand-in servers once a JVM: ApiUrls keeps the first EPG address it sees. */
    public static synchronized void servers() throws Exception {
        // Port 0 lets each server take a free port, read back through port().
        if (portal == null) {
            portal = PortalServer.start(0);
            epg = EpgServer.start(0);
        }
    }

    /** Launches the manifest's launcher activity with the portal's port set to the stand-in's. */
    public static WelcomeActivity welcome() throws Exception {
        servers();
        Application app = StartApplication.getInstance();
        // The port goes into both AddrPrefs and the config preferences before the activity is
        // built, so it is in place when start-up reads it.
        AddrPrefs.getAddrPrefs(app).edit().putInt("portal_port", portal.port()).commit();
        StartApplication.configPreferences.edit().putInt("portal_port", portal.port()).commit();
        // setup takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /**
     * Launches MainActivity behind the licence check, set up as a successful login leaves it: the EPG
     * server is the replacement on this machine. The box boots with no middleware service running and
     * its volume half way.
     */
    public static MainActivity main() throws Exception {
        servers();
        StartApplication app = StartApplication.getInstance();
        // Parse, then select, in that order, because getEpgServer returns only what
        // selectCurrentEpgServer stored; the single entry becomes the current server.
        app.parseEpgServers("127.0.0.1:" + epg.port());
        app.selectCurrentEpgServer();
        ukingjnic.c().b(1);
        ukingjnic.c().b(2);
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        // Destroys the previous call's service so only one instance answers binds.
        if (messages != null) {
            messages.destroy();
        }
        messages = Robolectric.buildService(BraneNorPlayerMessageService.class).create();
        Intent bind = new Intent(app, BraneNorPlayerMessageService.class);
        // Makes bindService for this component hand back the built service's binder, since
        // Robolectric does not bind real services by itself.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BraneNorPlayerMessageService.class), messages.get().onBind(bind));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // host runs after setup because the surfaces and service requests exist only once the
        // activity has been created.
        host(activity);
        return activity;
    }

    /** The host's part: creates the video surfaces and starts the services the app asked for. */
    public static void host(Activity activity) throws Exception {
        surfaces(activity.getWindow().getDecorView());
        Application app = activity.getApplication();
        Intent started;
        // Drains the queue of started-service intents; a service started during another's
        // startCommand is picked up by the same loop.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends android.app.Service> type =
                    Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class);
            // Each service is created and then given one start command with flags 0 and start id
            // 1.
            Robolectric.buildService(type, started).create().startCommand(0, 1);
        }
    }

    private static void surfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            // Iterates over a copy, so a callback that adds or removes callbacks while running
            // does not disturb the loop.
            for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                callback.surfaceCreated(holder);
            }
            // After creation, reports a 1920x1080 RGBA surface, as the platform follows
            // surfaceCreated with surfaceChanged.
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1920, 1080);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                surfaces(group.getChildAt(i));
            }
        }
    }

    /** Lets the main looper run for that long, giving the app's background threads real time too. */
    public static void run(long millis) throws InterruptedException {
        // Each step is 50 ms of looper time plus 5 ms of real sleep: run(300) advances 300 ms in
        // six steps and sleeps about 30 ms.
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Runs the main looper until the condition holds, or fails after the given real time. */
    public static void until(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        // The deadline is in real time, not looper time; each round advances the looper 50 ms and
        // sleeps 10 ms.
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // The failure message carries the screen dump, showing what was displayed at the
                // timeout.
                throw new AssertionError("timed out\n" + screen());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** One press of a remote-control key, as the box delivers it to the focused window. */
    public static void press(Activity activity, int keyCode) throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // A down and an up event make one press, and 300 ms of running lets its effects settle
        // before the caller checks them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(300);
    }

    /** The texts of the visible views in every window (activity, dialogs, overlays) and the latest toast. */
    public static String screen() {
        StringBuilder out = new StringBuilder();
        ShadowWindowManagerImpl windows = Shadow.extract(StartApplication.getInstance().getSystemService(WindowManager.class));
        // Covers every window the window manager holds, so dialogs and overlays appear next to the
        // activity.
        for (View root : windows.getViews()) {
            if (root.isShown()) {
                out.append("== ").append(((WindowManager.LayoutParams) root.getLayoutParams()).getTitle()).append('\n');
                texts(root, out);
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            String toast = ShadowToast.getTextOfLatestToast();
            // A toast with a custom view has no text, so a placeholder marks it.
            out.append("== toast\n").append(toast != null ? toast : "(custom view)").append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Ids of 0xffffff or less, including no id, print with an empty name; larger ones are
        // looked up as resource entry names.
        String id = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Text views with empty text print nothing, and a TextView is never descended into.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(id).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
