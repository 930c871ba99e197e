/*
 * Drives MainActivity by keys, taps and list clicks on the stock line-up of 8 channels. Each check
 * looks at which code the middleware downloads and what the bar, panel lists, toasts and audio
 * show. start() resets the stored position and waits until cctv1 plays and all 8 guides are
 * cached; plays() is the wait used after every channel change. key() dispatches raw down and up
 * events without running the looper, so its callers use Box.run where timing matters.
 */
package com.cts.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.channel.ChannelBean;
import app.favorite.FavoriteDao;
import app.util.ConfigSettings;

import com.branenor.ukingmodule.ukingjnic;
import com.cts.live.Box;
import com.cts.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** What the remote does on MainActivity, on the EPG replacement's line-up (stubs/epg). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRemoteTest {

    /**
     * Launches MainActivity and waits until the line-up's first channel plays with its guide on the bar
     * and every channel's guide is fetched. ConfigSettings keeps one SharedPreferences a JVM, so an
     * earlier test's last channel is reset.
     */
    static MainActivity start() throws Exception {
        ConfigSettings.writeInt("LastGroup", 0);
        ConfigSettings.writeInt("LastChannel", 0);
        MainActivity a = Box.main();
        plays(a, "cctv1", "CCTV-1");
        Box.until(() -> text(a, R.id.tv_bar_playinfo).length() > 0
                && ((Map<?, ?>) ReflectionHelpers.getField(a, "epgCache")).size() == 8, 10000);
        return a;
    }

    /** Waits until the middleware downloads the code and the bar names the channel. */
    static void plays(Activity a, String code, String name) throws Exception {
        Box.until(() -> ukingjnic.c().isDownloading(9997, code) && name.contentEquals(text(a, R.id.tv_bar_name)), 10000);
    }

    static CharSequence text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The channels the panel's list holds, by English name. */
    static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.chListView);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((ChannelBean) list.getAdapter().getItem(i)).getTitleEn());
        }
        return rows;
    }

    /** Clicks an entry of the panel's category list (0 is the favourites). */
    static void category(Activity a, int position) throws Exception {
        ListView categories = a.findViewById(R.id.category_list);
        // performItemClick needs the row's child view, and only laid-out rows have one; the
        // position doubles as the id.
        categories.performItemClick(categories.getChildAt(position), position, position);
        Box.run(300);
    }

    /**
     * Sends the events straight to the activity without running the looper, so delayed work such
     * as the digit timeout waits for Box.run.
     */
    private static void key(Activity a, int keyCode) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Up/down step through the group and wrap around; OK opens the list; a click plays its row. */
    @Test
    public void upDownAndListClickChangeChannel() throws Exception {
        MainActivity a = start();
        // Up from CCTV-1 plays CCTV-2. Later, down from CCTV-1 wraps to the group's last channel,
        // BTV.
        Box.press(a, KeyEvent.KEYCODE_DPAD_UP);
        plays(a, "cctv2", "CCTV-2");
        assertEquals("2", text(a, R.id.tv_title_num).toString());
        Box.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        plays(a, "cctv1", "CCTV-1");
        Box.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        plays(a, "btv", "BTV");

        Box.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown(a, R.id.chListLayout));
        assertEquals(Arrays.asList("CCTV-1", "CCTV-2", "CCTV-3", "CCTV-5", "GDTV Sports", "CCTV-13",
                "Phoenix InfoNews", "BTV"), rows(a));
        ListView list = a.findViewById(R.id.chListView);
        // Row 2 of the full list is CCTV-3.
        list.performItemClick(list.getChildAt(2), 2, 2);
        plays(a, "cctv3", "CCTV-3");
        assertFalse(shown(a, R.id.chListLayout));
    }

    /**
     * The number lookup: digits play 1.1 s after the last one, found in another group than
     * the current one, whose rows the list then shows; 0 and an absent number show the invalid-number toast.
     */
    @Test
    public void digitsPlayTheNumberFromAnyGroup() throws Exception {
        MainActivity a = start();
        Box.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // Category 3 is Sports, holding CCTV-5 and GDTV Sports; number 8, BTV, is not in it.
        category(a, 3);
        assertEquals(Arrays.asList("CCTV-5", "GDTV Sports"), rows(a));
        Box.press(a, KeyEvent.KEYCODE_8);
        // 700 ms is short of the 1.1 s digit wait, so BTV is not yet downloading.
        Box.run(700);
        assertFalse(ukingjnic.c().isDownloading(9997, "btv"));
        plays(a, "btv", "BTV");
        assertFalse(shown(a, R.id.chListLayout));
        Box.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // The list has switched to the group where number 8 was found.
        assertEquals(Arrays.asList("CCTV-1", "CCTV-2", "CCTV-3", "BTV", "CCTV-13"), rows(a));
        Box.press(a, KeyEvent.KEYCODE_BACK);

        String invalid = a.getString(R.string.tip_invalid_pro_number);
        // A lone 0 and the number 99 both show the invalid-number toast; BTV keeps playing, as
        // checked after the loop.
        for (int[] keys : new int[][]{{KeyEvent.KEYCODE_0}, {KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9}}) {
            ShadowToast.reset();
            for (int k : keys) {
                key(a, k);
            }
            Box.run(1200);
            assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        }
        assertEquals("BTV", text(a, R.id.tv_bar_name).toString());

        // The 800 ms gap is under 1.1 s, so 0 and 3 join into number 3. 700 ms after the 3,
        // nothing has changed yet.
        key(a, KeyEvent.KEYCODE_0);
        Box.run(800);
        key(a, KeyEvent.KEYCODE_3);
        Box.run(700);
        assertFalse("the number waits 1.1 s after the last digit", ukingjnic.c().isDownloading(9997, "cctv3"));
        plays(a, "cctv3", "CCTV-3");
    }

    /** 9988 starts the cycle, whose Timer plays the next channel 2 s (real time) later. */
    @Test
    public void number9988CyclesTheChannels() throws Exception {
        MainActivity a = start();
        try {
            for (int k : new int[]{KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_8}) {
                key(a, k);
            }
            // 1200 ms covers the 1.1 s digit wait, after which the cycle's first step plays
            // CCTV-2.
            Box.run(1200);
            plays(a, "cctv2", "CCTV-2");
        } finally {
            // Only a new 9988 cancels the cycle's Timer: the empty favourites group leaves it nothing to play.
            a.selectGroup(1);
        }
    }

    /** The panel shows the clicked server category, the favourites, and the channel-list tab's full list. */
    @Test
    public void panelCategoriesSelectTheList() throws Exception {
        MainActivity a = start();
        Box.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // The panel opens on the full line-up of 8 rows.
        assertEquals(8, rows(a).size());
        category(a, 2);
        assertEquals(Arrays.asList("CCTV-13", "Phoenix InfoNews"), rows(a));
        assertEquals("News", text(a, R.id.chListTitle).toString());
        category(a, 0);
        assertEquals(0, rows(a).size());
        // ll_chlist is the channel-list tab; clicking it brings back all 8 rows and the list
        // title.
        a.findViewById(R.id.ll_chlist).performClick();
        Box.run(300);
        assertEquals(8, rows(a).size());
        assertEquals(a.getString(R.string.ch_list_title), text(a, R.id.chListTitle).toString());
    }

    private static boolean marked(Activity a, int row) {
        ListView list = a.findViewById(R.id.chListView);
        // getChildAt counts only visible children, hence the subtraction of the first visible
        // position.
        ImageView fav = list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.iv_item_fav);
        // A row counts as marked when its icon was created from the favourite mipmap.
        return shadowOf(fav.getDrawable()).getCreatedFromResId() == R.mipmap.ch_progame_item_favicon;
    }

    /**
     * MENU stores the selected channel and marks its row, again unmarks it; the favourites category;
     * kept over a restart; MENU in the favourites removes it.
     */
    @Test
    public void menuTogglesAFavouriteKeptAcrossRestarts() throws Exception {
        MainActivity a = start();
        Box.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // Down in the open list selects row 1, CCTV-2.
        Box.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Box.press(a, KeyEvent.KEYCODE_MENU);
        assertTrue(marked(a, 1));
        assertFalse(marked(a, 0));
        Box.press(a, KeyEvent.KEYCODE_MENU);
        assertFalse(marked(a, 1));
        assertEquals("removing a favourite in All channels keeps its row", 8, rows(a).size());
        // The third MENU marks it again, so cctv2 ends up stored.
        Box.press(a, KeyEvent.KEYCODE_MENU);
        assertTrue(new FavoriteDao().existsByProgramCode("cctv2"));
        category(a, 0);
        assertEquals(Arrays.asList("CCTV-2"), rows(a));

        // A second launch in the same JVM reads the stored favourite back.
        MainActivity b = start();
        key(b, KeyEvent.KEYCODE_9);
        key(b, KeyEvent.KEYCODE_9);
        Box.run(1200);
        assertEquals("stored favourites have no number", b.getString(R.string.tip_invalid_pro_number),
                ShadowToast.getTextOfLatestToast());
        Box.press(b, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(marked(b, 1));
        category(b, 0);
        assertEquals(Arrays.asList("CCTV-2"), rows(b));
        // MENU in the favourites deletes the entry from storage, and the row leaves the list at
        // once.
        Box.press(b, KeyEvent.KEYCODE_MENU);
        assertFalse(new FavoriteDao().existsByProgramCode("cctv2"));
        assertTrue(rows(b).isEmpty());
    }

    /** Volume keys, left/right with panels closed, the volume toast; mute toggles its icon and freezes left/right. */
    @Test
    public void volumeKeysAndMute() throws Exception {
        MainActivity a = start();
        AudioManager audio = a.getSystemService(AudioManager.class);
        Box.press(a, KeyEvent.KEYCODE_VOLUME_UP);
        // The volume after one step up is 9. VOLUME_DOWN then LEFT bring it to 7, and RIGHT back
        // to 8, so left and right act as volume keys while no panel is open.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The toast's progress bar shows the same volume.
        View bar = ShadowToast.getLatestToast().getView().findViewById(R.id.pb_voice);
        assertEquals(9, (int) ReflectionHelpers.getField(bar, "progress"));
        Box.press(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        Box.press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Box.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        Box.press(a, KeyEvent.KEYCODE_VOLUME_MUTE);
        assertTrue(shown(a, R.id.iv_mute_voice));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // While muted, RIGHT leaves the volume at 8.
        Box.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Box.press(a, KeyEvent.KEYCODE_VOLUME_MUTE);
        assertFalse(shown(a, R.id.iv_mute_voice));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    /** Back until the exit toast shows: while the bar shows, Back first hides it. */
    private static void backUntilExitToast(MainActivity a) {
        ShadowToast.reset();
        // Presses Back at most three times, stopping at the first toast; none of the presses may
        // finish the activity.
        for (int i = 0; i < 3 && ShadowToast.getLatestToast() == null; i++) {
            key(a, KeyEvent.KEYCODE_BACK);
            assertFalse(a.isFinishing());
        }
        assertEquals(a.getString(R.string.press_again_to_exits), ShadowToast.getTextOfLatestToast());
    }

    /** Back hides the panels; Back twice within 2 s exits, saving the channel the next start plays. */
    @Test
    public void backHidesPanelsAndTwiceExitsSavingTheChannel() throws Exception {
        MainActivity a = start();
        Box.press(a, KeyEvent.KEYCODE_DPAD_UP);
        Box.press(a, KeyEvent.KEYCODE_DPAD_UP);
        plays(a, "cctv3", "CCTV-3");
        Box.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Box.press(a, KeyEvent.KEYCODE_BACK);
        assertFalse(shown(a, R.id.chListLayout) || shown(a, R.id.category_layout));
        backUntilExitToast(a);
        // Waiting 2.1 s lets the first toast's 2 s window pass, so the next Back only shows the
        // toast again.
        Box.run(2100);
        backUntilExitToast(a);
        // A Back within 2 s of the toast finishes the activity and stores group 0, channel index 2
        // and code cctv3.
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
        assertEquals(0, ConfigSettings.readInt("LastGroup"));
        assertEquals(2, ConfigSettings.readInt("LastChannel"));
        assertEquals("cctv3", ConfigSettings.readString("LASTProgrameCode"));
        try {
            // A fresh launch must read those values and play CCTV-3. The finally block resets
            // LastChannel so later tests start on CCTV-1.
            MainActivity b = Box.main();
            plays(b, "cctv3", "CCTV-3");
        } finally {
            ConfigSettings.writeInt("LastChannel", 0);
        }
    }

    /**
     * With nothing open a tap opens the list and hides the bar; the next tap closes the list and
     * shows the bar.
     */
    @Test
    public void tapTogglesThePanels() throws Exception {
        MainActivity a = start();
        // A single ACTION_DOWN at 500,300 serves as the tap, and the same event is dispatched
        // twice.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 300, 0);
        a.dispatchTouchEvent(tap);
        Box.run(300);
        assertTrue(shown(a, R.id.chListLayout));
        assertFalse(shown(a, R.id.rl_bar_bg));
        a.dispatchTouchEvent(tap);
        Box.run(300);
        assertFalse(shown(a, R.id.chListLayout));
        assertTrue(shown(a, R.id.rl_bar_bg));
    }
}
