package com.cts.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import app.util.ToastDialogManager;

import com.branenor.moudle.VideoPlayer;
import com.branenor.ukingmodule.ukingjnic;
import com.cts.live.Box;
import com.cts.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Live playback through MainActivity: the middleware, the player and the middleware's UDP codes. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPlaybackTest {

    /** The restored channel plays, a channel change swaps the download, loading shows, an error replays. */
    @Test
    public void playsChangesChannelAndReplaysAfterAnError() throws Exception {
        MainActivity activity = Box.main();
        VideoPlayer player = ReflectionHelpers.getField(activity, "player");
        Box.until(() -> playing(player, "cctv1"), 10000);
        long position = player.getMediaPlayer().getCurrentPosition();
        Box.run(2000);
        // The position must advance by at least the 2 s the looper ran.
        assertTrue(player.getMediaPlayer().getCurrentPosition() >= position + 2000);

        View loading = activity.findViewById(R.id.LoadingLayout);
        assertEquals(View.GONE, loading.getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        // The old download must stop on the key itself, before any looper task runs.
        assertFalse(ukingjnic.c().isDownloading(9997, "cctv1"));
        boolean shown = false;
        // Runs main-looper tasks one by one, up to 100, so the loading layout is caught while
        // visible and again once hidden. A single longer run could pass over both states.
        for (int i = 0; i < 100 && !(shown && loading.getVisibility() == View.GONE); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            shown |= loading.getVisibility() == View.VISIBLE;
        }
        assertTrue("loading shown, then hidden", shown && loading.getVisibility() == View.GONE);
        assertTrue(playing(player, "cctv2"));

        // After ukingjnic.c().b(2), the same channel must be playing again within 5 s with the
        // loading layout hidden.
        ukingjnic.c().b(2);
        Box.until(() -> playing(player, "cctv2"), 5000);
        assertEquals(View.GONE, loading.getVisibility());
    }

    /**
     * A datagram "21000" to port 9997 reaches playerEventHandler; no dialog while the channel plays,
     * the error dialog once it does not, for 21000 at once and for the other codes a minute after the last.
     */
    @Test
    public void middlewareCodeByUdpSetsTheErrorText() throws Exception {
        MainActivity activity = Box.main();
        VideoPlayer player = ReflectionHelpers.getField(activity, "player");
        Box.until(() -> playing(player, "cctv1"), 10000);
        // While cctv1 plays, code 21000 only sets errorText; its text must not be on screen.
        udp("21000");
        Box.until(() -> ReflectionHelpers.getField(activity, "errorText") != null, 5000);
        // For 21000 the expected text is the play-type prefix, 5, and the play string.
        String text = activity.getString(R.string.error_code_play_type) + "5"
                + activity.getString(R.string.error_code_play_string);
        assertEquals(text, ReflectionHelpers.getField(activity, "errorText"));
        assertFalse(Box.screen().contains(text));

        // Stopping the player leaves the channel not playing, so the same code now shows the
        // dialog at once.
        player.getMediaPlayer().stop();
        udp("21000");
        Box.until(() -> Box.screen().contains(text), 5000);
        ToastDialogManager.getDialog().dismiss();
        // Setting lastErrorTime a minute back makes the one-minute wait for codes other than 21000
        // already over. 20600 must then show play type 1.
        ReflectionHelpers.setField(activity, "lastErrorTime", System.currentTimeMillis() - 60 * 1000);
        udp("20600");
        Box.until(() -> Box.screen().contains(activity.getString(R.string.error_code_play_type) + "1"), 5000);
    }

    private static void udp(String message) throws Exception {
        // getBytes uses the platform charset; the codes are ASCII digits.
        byte[] code = message.getBytes();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(code, code.length, InetAddress.getByName("127.0.0.1"), 9997));
        }
    }

    /** The player plays http://127.0.0.1:9997/code while the middleware downloads that code. */
    private static boolean playing(VideoPlayer player, String code) {
        IjkMediaPlayer mediaPlayer = player.getMediaPlayer();
        // The media player is null until the player creates it. The data source is read by
        // reflection and must match the code exactly.
        return mediaPlayer != null && mediaPlayer.isPlaying() && ukingjnic.c().isDownloading(9997, code)
                && ("http://127.0.0.1:9997/" + code).equals(ReflectionHelpers.getField(mediaPlayer, "dataSource"));
    }
}
