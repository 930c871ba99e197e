package com.cts.live.ui;

import static com.cts.live.ui.MainActivityRemoteTest.plays;
import static com.cts.live.ui.MainActivityRemoteTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cts.live.Box;
import com.cts.live.R;
import com.cts.live.service.FloatService;
import com.cts.live.view.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.EpgServer;

import java.util.Arrays;

/** MainActivity's screen apart from the remote: offline warning, speed, push notices, restore. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityScreenTest {

    private static void network(MainActivity a, NetworkInfo active) throws Exception {
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(active);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Box.run(300);
    }

    /** In MainActivity, no network shows ConfirmDialog (settings / exit); the network back dismisses it. */
    @Test
    public void offlineWarning() throws Exception {
        MainActivity a = start();
        network(a, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertTrue(Box.screen().contains(a.getString(R.string.confirm_net_down)));
        dialog.findViewById(R.id.confirm_settings).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("com.android.settings.Settings",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        network(a, null);
        assertTrue(dialog.isShowing());
        NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        // Robolectric's NetworkInfo has no type name, which FloatService's receiver reads.
        ReflectionHelpers.setField(ethernet, "mTypeName", "ETHERNET");
        network(a, ethernet);
        assertFalse(dialog.isShowing());

        network(a, null);
        dialog.findViewById(R.id.confirm_exit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.isFinishing());
    }

    /**
     * FloatService, started through FloatViewUpdater, sends the rate the bar shows. Started again
     * while it runs, it keeps sending once a second, and so does hq.memFloat's FloatService.
     */
    @Test
    public void barShowsTheNetworkSpeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : Arrays.asList(FloatService.class, hq.memFloat.service.FloatService.class)) {
            ServiceController<? extends Service> service = Robolectric.buildService(type).create().startCommand(0, 1).startCommand(0, 2);
            int sent = shadowOf(app).getBroadcastIntents().size();
            Box.run(1000);
            assertEquals(type.getName(), sent + 1, shadowOf(app).getBroadcastIntents().size());
            service.destroy();
        }
        MainActivity a = start();
        TextView speed = a.findViewById(R.id.tv_bar_down);
        Box.until(() -> speed.getText().toString().matches("\\d+(B|KB|MB)/S"), 5000);
    }

    private static void notice(MainActivity a, int type, String text) throws Exception {
        a.sendBroadcast(new Intent(a.getPackageName() + ".PUSH_NOTICE").putExtra("type", type).putExtra("text", text));
        Box.run(300);
    }

    /** A pushed notice shows over the video, the next replaces it, hidden 5 s after the last; other types ignored. */
    @Test
    public void pushNoticesShowAndHide() throws Exception {
        MainActivity a = start();
        notice(a, 201, "Storm warning");
        assertTrue(Box.screen().contains("Storm warning"));
        notice(a, 202, "Road closed");
        assertTrue(Box.screen().contains("Road closed"));
        assertFalse(Box.screen().contains("Storm warning"));
        Box.run(4500);
        assertTrue(Box.screen().contains("Road closed"));
        Box.run(500);
        assertFalse(Box.screen().contains("Road closed"));
        notice(a, 205, "Not a notice");
        assertFalse(Box.screen().contains("Not a notice"));
    }

    /**
     * The saved state brings back the channel list (here the news category), whose rows OK
     * then opens, and its last channel while the EPG server is unreachable, so nothing else can.
     */
    @Test
    public void restoresAfterTheProcessIsKilled() throws Exception {
        MainActivity a = start();
        Box.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        MainActivityRemoteTest.category(a, 2);
        Bundle saved = new Bundle();
        a.onSaveInstanceState(saved);
        int port = Box.epg.port();
        Box.epg.stop();
        try {
            MainActivity b = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
            Box.host(b);
            plays(b, "cctv13", "CCTV-13");
            Box.press(b, KeyEvent.KEYCODE_DPAD_UP);
            plays(b, "phoenixinfo", "Phoenix InfoNews");
            Box.press(b, KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(Arrays.asList("CCTV-13", "Phoenix InfoNews"), MainActivityRemoteTest.rows(b));
        } finally {
            Box.epg = EpgServer.start(port);
        }
    }
}
