/*
 * Drives VideoPlayer under Robolectric and records what the player sends to its command handler.
 * The first test checks that a failed download tries the middleware service and reports 21010 once
 * per play that cannot recover. The second checks that errors close a VOD player at six while a
 * live one keeps its player. Each play or replay is followed by idling the main looper, because
 * the assertions depend on posted work having run.
 */
package com.branenor.moudle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.branenor.ukingmodule.ukingjnic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules VideoPlayer rests on: the download retry and the error count. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /** What the player sent to its command handler. */
    private final List<Integer> commands = new ArrayList<Integer>();
    /**
     * Only the message codes are recorded, on the main looper, so a code appears here once the
     * looper has been idled.
     */
    private final Handler commandHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            commands.add(msg.what);
        }
    };

    private VideoPlayer player(boolean live) {
        Application app = RuntimeEnvironment.getApplication();
        // The player's own handler and the command handler both run on the main looper; the other
        // slots are given null.
        VideoPlayer player = new VideoPlayer(app, new SurfaceView(app), null, new Handler(Looper.getMainLooper()), null, commandHandler, live);
        player.onInit();
        return player;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A failed download starts the middleware's service and retries (VOD twice); 21010 only when that cannot help. */
    @Test
    public void failedDownloadStartsTheServiceThenReports21010() {
        ukingjnic.c().b(2);
        VideoPlayer player = player(true);
        player.playUrl("ch1", true, false);
        idle();
        // The first play with the real controller succeeds: the download runs, playback has
        // started and no 21010 was sent.
        assertTrue(ukingjnic.c().isDownloading(9997, "ch1"));
        assertTrue(player.getMediaPlayer().isPlaying());
        assertFalse(commands.contains(21010));

        final int[] services = new int[1];
        // Swaps in a controller whose download and service start always fail, counting service
        // starts, to force the failure path.
        ReflectionHelpers.setField(player, "controller", new DownloadController() {
            @Override
            public void init(int mode, int port) {
            }

            @Override
            public int startDownload(int mode, String code) {
                return -1;
            }

            @Override
            public int startService(int mode, int port, int debug) {
                services[0]++;
                return -1;
            }

            @Override
            public void stopDownload(int mode, String code) {
            }
        });
        player.playUrl("ch2", true, false);
        idle();
        // A live play that fails tries the service once and then reports 21010 once.
        assertEquals(1, services[0]);
        assertEquals(1, Collections.frequency(commands, 21010));
        player.playUrl("film", false, false);
        idle();
        // A VOD play tries the service twice, bringing the count to 3, and reports 21010 only once
        // more.
        assertEquals("VOD tries the service twice", 3, services[0]);
        assertEquals(2, Collections.frequency(commands, 21010));
        player.close();
    }

    /** The sixth error closes a VOD player; a live player keeps its player through more errors. */
    @Test
    public void sixthErrorClosesOnlyANonLivePlayer() {
        // Runs the same sequence for VOD, mode 1, and for live, mode 2.
        for (boolean live : new boolean[] {false, true}) {
            int mode = live ? 2 : 1;
            VideoPlayer player = player(live);
            player.playUrl("film", live, false);
            idle();
            assertTrue(player.getMediaPlayer().isPlaying());
            ukingjnic.c().b(mode);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Errors are numbered from 2 and each replay(true) adds one, so errorCount ends at the
            // last number reached. That is 6 for VOD, where the media player is dropped, and 7 for
            // live.
            for (int error = 2; error <= 7; error++) {
                assertNotNull("before error " + error, player.getMediaPlayer());
                player.replay(true);
                idle();
                // At the sixth error the VOD player has released its media player, so the loop
                // stops there.
                if (!live && error == 6) {
                    assertNull(player.getMediaPlayer());
                    break;
                }
            }
            assertEquals(live ? 7 : 6, player.errorCount);
            // Only the live player is closed here; the VOD one has already dropped its media
            // player.
            if (live) {
                player.close();
            }
        }
    }
}
