package com.cts.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import app.common.DeviceInfo;
import app.util.AddrPrefs;

import com.cts.live.Box;
import com.cts.live.R;
import com.cts.live.app.StartApplication;
import com.cts.live.view.ConfirmDialog;
import com.cts.live.view.ErrorDialog;
import com.cts.live.view.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** The welcome screen: activation and login refused, offline warning, version and MAC. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** Loading dialog, the retry ladder over both hosts, then the ErrorDialog with the code. */
    @Test
    public void refusedActivationWalksTheLadderThenShowsTheError() throws Exception {
        Box.servers();
        int before = Box.portal.requests();
        Box.welcome();
        ErrorDialog error = refused();
        Box.run(500);
        assertEquals(4, Box.portal.requests() - before);
        assertFalse(shown(LoadingDialog.class).isShowing()); // shown at start, gone now
        assertEquals("Activation failed, code: 9001", text(error, R.id.error_dialog_message));
        assertEquals("Code: 9001", text(error, R.id.error_dialog_code));
    }

    /** Code 44 stops activation after one request; a login answered 44 shows the trial message. */
    @Test
    public void code44SkipsTheLadderAndLoginShowsTheTrialMessage() throws Exception {
        PortalServer portal = PortalServer.start(0, 44);
        try {
            StartApplication app = StartApplication.getInstance();
            AddrPrefs.getAddrPrefs(app).edit().putInt("portal_port", portal.port()).commit();
            StartApplication.configPreferences.edit().putInt("portal_port", portal.port()).commit();
            WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            ErrorDialog error = refused();
            Box.run(500);
            assertEquals(1, portal.requests());
            assertEquals("Activation failed, code: 44", text(error, R.id.error_dialog_message));
            assertEquals(View.GONE, error.findViewById(R.id.error_dialog_code).getVisibility());

            activity.runLogin("127.0.0.1", activity.loginListener, "");
            final String trial = app.getString(R.string.trial_error);
            Box.until(() -> trial.equals(ShadowToast.getTextOfLatestToast()), 30000);
            Box.run(500);
            assertEquals(2, portal.requests());
        } finally {
            portal.stop();
        }
    }

    /** No network shows ConfirmDialog, network back hides it; its settings and exit buttons. */
    @Test
    public void offlineWarning() throws Exception {
        WelcomeActivity activity = Box.welcome();
        refused();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);

        ConfirmDialog warning = network(activity, null);
        assertTrue(warning.isShowing());
        network(activity, up);
        assertFalse(warning.isShowing());

        assertTrue(network(activity, null) == warning && warning.isShowing());
        warning.findViewById(R.id.confirm_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.Settings", settings.getComponent().getClassName());
        assertFalse(warning.isShowing());

        ConfirmDialog again = network(activity, null);
        assertTrue(again != warning && again.isShowing());
        again.findViewById(R.id.confirm_exit).performClick();
        assertFalse(again.isShowing());
        assertTrue(activity.isFinishing());
    }

    /** The version line shows the manifest's versionName and the box's MAC. */
    @Test
    public void versionAndMac() throws Exception {
        WelcomeActivity activity = Box.welcome();
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals("V:" + version + "\nMac:" + DeviceInfo.getMacAddress(),
                ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        refused();
    }

    /** Sets the active network (null: none), broadcasts it, returns the newest ConfirmDialog. */
    private static ConfirmDialog network(Context context, NetworkInfo info) throws Exception {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Box.run(200);
        return shown(ConfirmDialog.class);
    }

    /** Waits for the refusal's ErrorDialog, so no request outlives the test. */
    private static ErrorDialog refused() throws Exception {
        Box.until(() -> shown(ErrorDialog.class) != null, 30000);
        return shown(ErrorDialog.class);
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        T last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                last = type.cast(dialog);
            }
        }
        return last;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
