/*
 * Runs MainActivity against the local EPG server replacement held in Box.epg. It checks the
 * line-up, the per-channel guides, zone shifting, guide retries and the update download. A test
 * can swap the server's data with serve(), which copies the stock files into a fresh temporary
 * folder, overwrites chosen ones and restarts the server on the same port. tearDown restarts the
 * server without that folder, restores the default time zone and clears the stored last channel,
 * so one test's data does not reach the next. The activity's private state (epgCache, allChannels,
 * mainHandler, channelsByCategory) is read through ReflectionHelpers.
 */
package com.cts.live.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.ChannelAdapter;
import app.channel.CategoryItem;
import app.channel.ChannelBean;
import app.util.ConfigSettings;

import com.branenor.ukingmodule.ukingjnic;
import com.cts.live.Box;
import com.cts.live.R;
import com.cts.live.mvp.bean.ApkInfoItem;
import com.cts.live.mvp.bean.LiveEpg;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import standin.EpgServer;

/** Line-up, programme guide and update against the EPG server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityEpgTest {
    /** A schedule without programmes and one with a programme an hour, P00 to P23. */
    private static final String HOURS;

    static {
        // Builds JSON with two schedules keyed by name: "none" is empty and "hours" holds 24
        // entries. A comma goes before every entry but the first, e.g. h = 3 appends ,{"start":
        // "03:00", "title": "P03"}.
        StringBuilder hours = new StringBuilder("{\"none\": [], \"hours\": [");
        for (int h = 0; h < 24; h++) {
            hours.append(h == 0 ? "" : ",").append(String.format("{\"start\": \"%02d:00\", \"title\": \"P%02d\"}", h, h));
        }
        HOURS = hours + "]}";
    }

    /**
     * Gives each serve() call its own folder and removes the folders after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The default zone from before the test; pinClock changes it, and tearDown puts it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * The EPG server's port, kept so that every restart reuses it.
     */
    private int port;

    @Before
    public void setUp() throws Exception {
        // The servers must be started before Box.epg's port can be read.
        Box.servers();
        port = Box.epg.port();
        // Clears the stored group and channel left by an earlier test.
        lastChannel(0, 0);
    }

    @After
    public void tearDown() throws Exception {
        lastChannel(0, 0);
        TimeZone.setDefault(zone);
        // Stops any server that serve() started and brings one up on the same port without the
        // replaced folder.
        Box.epg.stop();
        Box.epg = EpgServer.start(port);
    }

    /**
     * Favourites and the server's categories, the line-up by sequence without duplicates, the last
     * channel played; a last channel past its group's end plays the group's first.
     */
    @Test
    public void lineUpIsLoadedAndTheLastChannelRestored() throws Exception {
        // Stores LastGroup 3 and LastChannel 1, which the test expects to restore the second News
        // channel, 3001. That channel is seventh in the full line-up, hence number 7 on the bar,
        // and the panel list shows the News rows 1013 and 3001.
        lastChannel(3, 1);
        MainActivity activity = Box.main();
        // Playing a channel shows up as the middleware downloading its code on port 9997.
        Box.until(() -> ukingjnic.c().isDownloading(9997, "phoenixinfo"), 10000);
        assertEquals("Phoenix InfoNews", text(activity, R.id.tv_bar_name));
        assertEquals("7", text(activity, R.id.tv_title_num));
        List<String> categories = new ArrayList<String>();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.category_list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            categories.add(((CategoryItem) adapter.getItem(i)).getName());
        }
        assertEquals("[Favorites, General, News, Sports]", categories.toString());
        assertEquals("[1013, 3001]", ids(adapter(activity, R.id.chListView)).toString());
        // channelsByCategory is keyed by category name, and the full line-up sits under the
        // channel-list title string.
        Map<String, List<ChannelBean>> groups = ReflectionHelpers.getField(activity, "channelsByCategory");
        assertEquals("[1001, 1002, 1003, 1005, 4001, 1013, 3001, 2001]",
                ids(groups.get(activity.getString(R.string.ch_list_title))).toString());

        // Channel index 2 lies past the end of the two-channel News group, so the second launch
        // must fall back to its first channel, whose code is cctv13.
        lastChannel(3, 2);
        Box.main();
        Box.until(() -> ukingjnic.c().isDownloading(9997, "cctv13"), 10000);
    }

    /**
     * A channel with only an English title is listed under it; the list's favourite marks skip a
     * channel without a code.
     */
    @Test
    public void channelWithOnlyAnEnglishTitleOrNoCodeIsListed() throws Exception {
        // The extra title field follows the helper's own title. The row must show the bracketed
        // English name as Euronews, so the later title is the one expected to count.
        serve("channels.json", "[" + channel("en", 1, "none", ", \"title\": \"[Euronews]\"") + "]");
        MainActivity activity = Box.main();
        Box.until(() -> ukingjnic.c().isDownloading(9997, "en"), 10000);
        // OK opens the channel list; 300 ms of looper time lets its rows be laid out before child
        // 0 is read.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Box.run(300);
        ListView list = activity.findViewById(R.id.chListView);
        assertEquals("Euronews", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_title)).getText().toString());

        // A bare ChannelBean without a code is placed ahead of the listed channel in a second
        // adapter. updateAllChannels must pass over it and still set the listed channel's program
        // state to 1.
        ChannelBean noCode = new ChannelBean();
        List<ChannelBean> listed = adapter(activity, R.id.chListView);
        ChannelAdapter marks = new ChannelAdapter(Arrays.asList(noCode, listed.get(0)), null, activity, true, list);
        marks.updateAllChannels(listed);
        assertEquals(1, listed.get(0).getProgramState());
    }

    /** A channel list that comes back empty shows the channel-list failure dialog. */
    @Test
    public void emptyChannelListShowsTheFailureDialog() throws Exception {
        // An empty JSON array is served as the line-up. The test passes once the failure text
        // appears on screen within 10 s.
        serve("channels.json", "[]");
        MainActivity activity = Box.main();
        String fail = activity.getString(R.string.get_channel_list_fail);
        Box.until(() -> Box.screen().contains(fail), 10000);
    }

    /** 305 rows come in two pages of 300, sorted by sequence, repeated channels dropped. */
    @Test
    public void lineUpPastThreeHundredRowsIsPagedSortedAndWithoutDuplicates() throws Exception {
        StringBuilder rows = new StringBuilder();
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < 305; i++) {
            // rows 0 and 1 repeat ch1 and ch2 of the second page, with the highest sequences
            rows.append(i == 0 ? "[" : ",").append(channel("ch" + (i < 2 ? i + 1 : 305 - i), 305 - i, "general", ""));
            // Only ch1 to ch303 are expected: 305 rows minus the two repeats, in ascending
            // sequence, since row i has sequence 305 - i. For example, row 2 is ch303 at sequence
            // 303 and row 304 is ch1 at 1. The kept ch1 and ch2 lead the list, so they are the
            // copies at sequences 1 and 2.
            if (i < 303) {
                expected.add("ch" + (i + 1));
            }
        }
        serve("channels.json", rows + "]");
        MainActivity activity = Box.main();
        // The full comparison comes right after the first non-empty list, so both pages must reach
        // the list together.
        Box.until(() -> adapter(activity, R.id.chListView).size() > 0, 10000);
        assertEquals(expected, ids(adapter(activity, R.id.chListView)));
        // epgCache maps a channel id to its fetched guide, so 303 keys means every kept channel
        // was fetched.
        Map<String, ?> guides = ReflectionHelpers.getField(activity, "epgCache");
        // the guides are fetched channel after channel; let the chain end with this server
        Box.until(() -> guides.size() == 303, 60000);
    }

    /** Every channel's guide fetched, current and next on the bar, the daily reload refetches them all. */
    @Test
    public void guidesAreFetchedShownOnTheBarAndReloadedDaily() throws Exception {
        // Puts the device clock at about 10:30, which fixes the stock guide's current and next
        // titles.
        pinClock(10, 30);
        MainActivity activity = Box.main();
        Map<String, List<LiveEpg>> guides = ReflectionHelpers.getField(activity, "epgCache");
        // The stock line-up has 8 channels, hence 8 guides.
        Box.until(() -> guides.size() == 8 && "电视剧".equals(text(activity, R.id.tv_bar_playinfo)), 20000);
        assertEquals("新闻30分", text(activity, R.id.tv_bar_playinfo_next));
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Box.run(300);
        ListAdapter panelGuide = ((ListView) activity.findViewById(R.id.epg_list)).getAdapter();
        assertEquals("the selected channel's guide in the panel", 12, panelGuide.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.no_epg_layout).getVisibility());

        // Serves the stock schedules with every title prefixed by "New ", so a refetch can be
        // seen.
        String schedules = new String(Files.readAllBytes(new File("stubs/epg/schedules.json").toPath()), StandardCharsets.UTF_8);
        serve("schedules.json", schedules.replace("\"title\": \"", "\"title\": \"New "));
        Handler daily = ReflectionHelpers.getField(activity, "mainHandler");
        // Message 5 on mainHandler is the pending daily reload; sending it now runs the reload
        // without waiting a day.
        assertTrue("the daily reload is set", daily.hasMessages(5));
        daily.sendEmptyMessage(5);
        // Waits until all 8 guides are present and each guide's last programme title starts with
        // "New ".
        Box.until(() -> reloaded(guides), 20000);
        assertEquals("New 电视剧", text(activity, R.id.tv_bar_playinfo));
        assertEquals("New 新闻30分", text(activity, R.id.tv_bar_playinfo_next));
    }

    /** A failing guide is asked for 1 + 3 times, then the chain moves on; no EPG is shown for it. */
    @Test
    public void failedGuideIsRetriedThreeTimesThenTheChainMovesOn() throws Exception {
        // serve takes name and content pairs. Here schedules.json becomes HOURS and the line-up
        // becomes two channels: "fail" on the empty schedule "none" and "next" on "hours".
        serve("schedules.json", HOURS, "channels.json", "[" + channel("fail", 1, "none", "") + ","
                + channel("next", 2, "hours", "") + "]");
        MainActivity activity = Box.main();
        Map<String, List<LiveEpg>> guides = ReflectionHelpers.getField(activity, "epgCache");
        // The chain reaches "next" only after it stops asking for "fail".
        Box.until(() -> guides.containsKey("next"), 20000);
        List<ChannelBean> all = ReflectionHelpers.getField(activity, "allChannels");
        // "fail" has sequence 1, so it is the first entry of allChannels.
        assertEquals(3, all.get(0).getEpgErrorCount());
        assertFalse(guides.containsKey("fail"));
        // "fail" is also the channel that plays, so the no-EPG layout shows and the bar's
        // programme text stays empty.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_epg_layout).getVisibility());
        assertEquals("", text(activity, R.id.tv_bar_playinfo));
    }

    /** A guide in a zone 5 hours ahead is shifted into the device's, and its current programme picked. */
    @Test
    public void guideOfAnotherZoneIsShiftedAndItsCurrentProgrammePicked() throws Exception {
        pinClock(3, 30);
        // The channel's timezone field is in seconds: the device's raw offset plus 5 h. For
        // example, a device at UTC+1 gives 3600 + 18000 = 21600.
        int offset = TimeZone.getDefault().getRawOffset() / 1000 + 5 * 3600;
        serve("schedules.json", HOURS, "channels.json", "[" + channel("tz", 1, "hours", ", \"timezone\": " + offset) + "]");
        MainActivity activity = Box.main();
        // At 03:30 device time the channel's clock reads 08:30, so P08 is current and P09 is next.
        Box.until(() -> "P08".equals(text(activity, R.id.tv_bar_playinfo)), 20000);
        assertEquals("P09", text(activity, R.id.tv_bar_playinfo_next));
        Map<String, List<LiveEpg>> guides = ReflectionHelpers.getField(activity, "epgCache");
        List<LiveEpg> guide = guides.get("tz");
        assertEquals(24, guide.size());
        for (int h = 0; h < 24; h++) {
            LiveEpg epg = guide.get(h);
            assertEquals(String.format("P%02d", h), epg.getEpg_title());
            // Each start time is the programme's hour on its date in the channel's zone, expressed
            // as epoch milliseconds.
            assertEquals(LocalDate.parse(epg.getDate()).atTime(h, 0).toInstant(ZoneOffset.ofTotalSeconds(offset)).toEpochMilli(),
                    epg.getStartTime());
            // The shown start time is moved back 5 h into device time: hour h shows as (h + 19) %
            // 24. For example, P08 shows at 03:00 and P02 at 21:00.
            assertEquals(String.format("%02d:00", (h + 19) % 24), epg.getStart_time());
        }
    }

    /** A newer versioncode is announced, downloaded with progress, broadcast and handed to the installer. */
    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // a new process has downloaded nothing yet; earlier tests in this JVM have
        ReflectionHelpers.setStaticField(MainActivity.class, "downloadCompleted", false);
        MainActivity activity = Box.main();
        // The first started activity is expected to be the installer intent, which comes after the
        // download finishes.
        Box.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.found_new_verion)));
        assertEquals(activity.getString(R.string.update_download_done), ShadowToast.getTextOfLatestToast());
        // the download's toast was shown with its progress before it said done
        assertTrue("progress shown before the end",
                Collections.frequency(shadowOf(activity.getApplication()).getShownToasts(), ShadowToast.getLatestToast()) >= 2);

        // The apk must land in download/ under the app's files dir, byte for byte equal to
        // stubs/epg/update.apk.
        File apk = new File(activity.getFilesDir(), "download/com.cts.live.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/epg/update.apk").toPath()), Files.readAllBytes(apk.toPath()));
        for (File file : new File[]{apk, apk.getParentFile()}) {
            assertFalse("only the app writes " + file, Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        }
        // Keeps the apk path of the last broadcast with that action. If none was sent, sent stays
        // null and the next assertion fails.
        String sent = null;
        for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if ("HomeActivity.download.compelet".equals(broadcast.getAction())) {
                sent = ((ApkInfoItem) broadcast.getSerializableExtra("apk")).getFile();
            }
        }
        assertEquals(apk.getPath(), sent);
        // Unlike the peek in the wait above, this call takes the intent off the queue.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** An update whose versioncode is not above the manifest's is not downloaded; the check comes again. */
    @Test
    public void sameVersionIsNotDownloaded() throws Exception {
        ReflectionHelpers.setStaticField(MainActivity.class, "downloadCompleted", false);
        // Serves versioncode "1", which the test expects not to be above the manifest's. So no
        // toast, no file and no installer start may follow.
        serve("update.json", "{\"versioncode\": \"1\", \"apk\": \"update.apk\"}");
        MainActivity activity = Box.main();
        // Message 2 on mainHandler is the next update check.
        Handler checks = ReflectionHelpers.getField(activity, "mainHandler");
        // the answer was taken when the next check is set
        Box.until(() -> checks.hasMessages(2), 10000);
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.found_new_verion)));
        assertFalse(new File(activity.getFilesDir(), "download/com.cts.live.apk").exists());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /** What Back twice leaves for the next start: the last group and channel (the name left empty). */
    private static void lastChannel(int group, int channel) {
        // ConfigSettings needs a context; a bare created Activity provides one without launching
        // MainActivity.
        ConfigSettings.init(Robolectric.buildActivity(Activity.class).create().get());
        ConfigSettings.writeInt("LastGroup", group);
        ConfigSettings.writeInt("LastChannel", channel);
        ConfigSettings.writeString("LastChannelName", "");
    }

    /** Pins the device to a zone without summer time in which its clock now reads about hh:mm. */
    private static void pinClock(int hh, int mm) {
        // Takes the current UTC time as minutes of the day.
        int utc = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
        // Wraps the target minus UTC into -720 to 719 minutes. At 22:00 UTC (1320) with a target
        // of 10:30 (630): floorMod(630 - 1320 + 720, 1440) - 720 = -690, so UTC-11:30 reads 10:30.
        // The clock keeps running during the test, hence "about".
        int offset = Math.floorMod(hh * 60 + mm - utc + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
    }

    /** Restarts the EPG server on its port with the stock data files, some of them replaced. */
    private void serve(String... files) throws Exception {
        // A new folder per call keeps Files.copy from failing on files already copied by an
        // earlier serve() in the same test.
        File dir = tmp.newFolder();
        for (File file : new File("stubs/epg").listFiles()) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
        // files alternates name and content; an odd count throws ArrayIndexOutOfBoundsException at
        // the last name.
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(dir, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        Box.epg.stop();
        Box.epg = EpgServer.start(port, dir);
    }

    /** A row of channels.json in the category "general"; extra adds fields. */
    private static String channel(String id, int sequence, String schedule, String extra) {
        // The title is "id[id]" and channel_number is the sequence as text. media_code equals the
        // id, which is the code the tests see the middleware download.
        return "{\"channel_id\": \"" + id + "\", \"title\": \"" + id + "[" + id + "]\", \"sequence\": " + sequence
                + ", \"category_id\": \"general\", \"channel_number\": \"" + sequence + "\", \"media_code\": \"" + id
                + "\", \"schedule\": \"" + schedule + "\"" + extra + "}";
    }

    /**
     * Returns false while any guide is empty or its last title lacks "New ". It returns true only
     * when the 8 stock channels all have such guides.
     */
    private static boolean reloaded(Map<String, List<LiveEpg>> guides) {
        for (List<LiveEpg> guide : guides.values()) {
            if (guide.isEmpty() || !guide.get(guide.size() - 1).getEpg_title().startsWith("New ")) {
                return false;
            }
        }
        return guides.size() == 8;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Copies the list view's adapter items as ChannelBean, in order.
     */
    private static List<ChannelBean> adapter(Activity activity, int id) {
        ListAdapter adapter = ((ListView) activity.findViewById(id)).getAdapter();
        List<ChannelBean> channels = new ArrayList<ChannelBean>();
        for (int i = 0; i < adapter.getCount(); i++) {
            channels.add((ChannelBean) adapter.getItem(i));
        }
        return channels;
    }

    private static List<String> ids(List<ChannelBean> channels) {
        List<String> ids = new ArrayList<String>();
        for (ChannelBean channel : channels) {
            ids.add(channel.getChannelId());
        }
        return ids;
    }
}
