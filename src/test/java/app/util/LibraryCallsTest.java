/*
 * Exercises small utility classes under Robolectric, one test each: a home-key broadcast listener,
 * screen scaling, toasts, traffic counters, display mode, preference-backed settings and bracket
 * parsing. Tests that change static state reset it first or restore it in a finally block. That
 * state is ScreenUtils' flag, DisplayModeUtils' path, ConfigSettings' prefs and the default
 * locale. This keeps the results independent of the order the runner picks.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemProperties;

import app.net.BracketText;
import app.net.ToastUtils;

import com.cts.live.app.StartApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/** The library calls the app keeps, one short test each. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /** HomeKeyMonitor: the callback runs for reason "homekey" only, and not after stop. */
    @Test
    public void homeKeyMonitor() {
        StartApplication app = StartApplication.getInstance();
        final int[] presses = {0};
        HomeKeyMonitor monitor = new HomeKeyMonitor(app);
        monitor.setListener(new HomeKeyMonitor.HomeKeyCallback() {
            @Override
            public void onHomeKeyPressed() {
                presses[0]++;
            }
        });
        monitor.start();
        // A null reason is still put as an extra, and with "recentapps" it covers the two other
        // cases, so exactly one of the three sends counts.
        for (String reason : new String[] {"homekey", "recentapps", null}) {
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        }
        // Broadcast delivery waits on the main looper, so the looper is idled before counting.
        ShadowLooper.idleMainLooper();
        assertEquals(1, presses[0]);
        monitor.stop();
        // After stop, the same homekey broadcast must leave the count at 1.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, presses[0]);
    }

    /** ScreenUtils: on a 1280x720 screen the 1920x1080 design scales by 2/3; getters throw before init. */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void screenUtils() {
        // Clears the initialized flag so ScreenUtils counts as never set up, whatever ran earlier
        // in this JVM.
        ReflectionHelpers.setStaticField(ScreenUtils.class, "initialized", false);
        try {
            ScreenUtils.getWidthScale();
            fail();
        } catch (ExceptionInInitializerError expected) {
            // no scale before init
        }
        ScreenUtils.init(StartApplication.getInstance());
        // The qualifiers give a 1280x720 px screen at mdpi, so 1920 scales to 1280 and 1080 to
        // 720.
        assertEquals(1280f, ScreenUtils.scaleWidth(1920f), 0.01f);
        assertEquals(720f, ScreenUtils.scaleHeight(1080f), 0.01f);
    }

    /** ToastUtils: the text given, and the connection error. */
    @Test
    public void toastUtils() {
        ToastUtils.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        ToastUtils.showConnectError();
        assertEquals("服务器连接失败", ShadowToast.getTextOfLatestToast());
    }

    /** NetStatsReader: rx/tx of the loopback line as /proc/net/dev shows it; unknown interface {0,0}. */
    @Test
    public void netStatsReader() throws Exception {
        // Reading the real counters before and after brackets the call, since loopback traffic can
        // grow meanwhile. Each value read must lie between the two.
        long[] before = loopback();
        long[] read = NetStatsReader.readTrafficBytes("lo:");
        long[] after = loopback();
        for (int i = 0; i < 2; i++) {
            assertTrue(before[i] <= read[i] && read[i] <= after[i]);
        }
        // An interface missing from the file yields zeros rather than an error.
        assertArrayEquals(new long[] {0, 0}, NetStatsReader.readTrafficBytes("nosuchif9"));
    }

    private static long[] loopback() throws Exception {
        for (String line : Files.readAllLines(new File("/proc/net/dev").toPath())) {
            if (line.trim().startsWith("lo:")) {
                // After the interface name come receive bytes, packets, errs, drop, fifo, frame,
                // compressed and multicast, then transmit bytes, so indexes 0 and 8 are the rx and
                // tx bytes.
                String[] f = line.substring(line.indexOf(':') + 1).trim().split("\\s+");
                return new long[] {Long.parseLong(f[0]), Long.parseLong(f[8])};
            }
        }
        // With no loopback line, the host's /proc/net/dev cannot serve as a reference.
        throw new AssertionError();
    }

    /** DisplayModeUtils: output mode index from the system property; writing screen_mode. */
    @Test
    public void displayModeUtils() throws Exception {
        // The output-mode key is the value of the prefix property followed by ".outputmode".
        String key = SystemProperties.get("ro.ubootenv.varible.prefix") + ".outputmode";
        String[] modes = {"576i", "1080p", "720p", "480i", "2160p"};
        // Each mode string must map to its position here: 576i 0, 1080p 1, 720p 2, 480i 3, 2160p
        // 4.
        for (int i = 0; i < modes.length; i++) {
            ShadowSystemProperties.override(key, modes[i]);
            assertEquals(modes[i], i, DisplayModeUtils.getOutputModeIndex());
        }

        String path = DisplayModeUtils.screenModePath;
        File file = File.createTempFile("screen_mode", "");
        try {
            // Points the writer at a temporary file so the test never touches the device path.
            DisplayModeUtils.screenModePath = file.getPath();
            assertEquals(1, DisplayModeUtils.writeScreenMode(1));
            assertEquals("1", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            file.delete();
            // With the file deleted, the same write reports 0.
            assertEquals(0, DisplayModeUtils.writeScreenMode(1));
        } finally {
            // Restoring the path keeps later tests on the real one.
            DisplayModeUtils.screenModePath = path;
            file.delete();
        }
    }

    /** ConfigSettings: no store before init, write/read after; isChinese follows the locale. */
    @Test
    public void configSettings() {
        Object prefs = ReflectionHelpers.getStaticField(ConfigSettings.class, "prefs");
        Locale locale = Locale.getDefault();
        try {
            // Without prefs, writes report false and reads give 0.
            ReflectionHelpers.setStaticField(ConfigSettings.class, "prefs", null);
            assertFalse(ConfigSettings.writeInt("LastGroup", 3));
            assertEquals(0, ConfigSettings.readInt("LastGroup"));

            // Traditional Chinese also counts, so isChinese is true for Chinese in general, not
            // only for the simplified locale.
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            ConfigSettings.init(Robolectric.buildActivity(Activity.class).create().get());
            assertTrue(ConfigSettings.isChinese);
            assertTrue(ConfigSettings.writeInt("LastGroup", 3) && ConfigSettings.writeString("LastChannelName", "CCTV"));
            assertEquals(3, ConfigSettings.readInt("LastGroup"));
            assertEquals("CCTV", ConfigSettings.readString("LastChannelName"));

            Locale.setDefault(Locale.US);
            // isChinese is a field rather than a method, so the test refreshes it with
            // detectChinese after changing the locale.
            ConfigSettings.detectChinese();
            assertFalse(ConfigSettings.isChinese);
        } finally {
            // Put back the JVM's locale, the flag derived from it and the saved prefs so later
            // tests start as before.
            Locale.setDefault(locale);
            ConfigSettings.detectChinese();
            ReflectionHelpers.setStaticField(ConfigSettings.class, "prefs", prefs);
        }
    }

    /** BracketText: the name before '[', the text inside, and the rest when ']' is missing. */
    @Test
    public void bracketText() {
        // Only the name before '[' is kept. extractBracketed returns the text between the brackets
        // and ignores what follows. It takes everything after '[' when ']' is missing, and returns
        // the whole text when there is no '['.
        assertEquals("CCTV-1", BracketText.trimBeforeBracket("CCTV-1[News]"));
        assertEquals("News", BracketText.extractBracketed("CCTV-1[News] HD"));
        assertEquals("bc", BracketText.extractBracketed("a[bc"));
        assertEquals("Plain", BracketText.extractBracketed("Plain"));
    }
}
