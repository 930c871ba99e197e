/*
 * Drives the app under Robolectric as a box with a remote would. It launches the screen picked by
 * the screen property and lets the looper run. It then presses the comma-separated key names from
 * the keys property one at a time and prints the screen text after each stage. It ends with a run
 * of the given seconds.
 */
package com.cts.live;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in Robolectric as the box would and prints what the screen shows. It launches
 * the launcher activity, or with -Dscreen=main MainActivity behind the licence check; -Dkeys takes the
 * remote's keys as KeyEvent names without KEYCODE_ (e.g. DPAD_UP,1,2,MENU,BACK); -Dseconds how long the
 * main looper runs after them. It asserts nothing: it is the start, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Activity activity = "main".equals(System.getProperty("screen")) ? Box.main() : Box.welcome();
        System.out.println("\n#### screen at launch\n" + Box.screen());
        Box.run(3000);
        System.out.println("#### screen after start\n" + Box.screen());
        String keys = System.getProperty("keys", "");
        // An empty keys property splits into a single blank entry, which the trim check skips.
        // Spaces around names are ignored, so "DPAD_UP, MENU" works.
        for (String key : keys.split(",")) {
            if (!key.trim().isEmpty()) {
                Box.press(activity, KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()));
                System.out.println("#### after " + key.trim() + "\n" + Box.screen());
            }
        }
        // The seconds property defaults to 5, that is 5000 ms. A non-numeric value throws
        // NumberFormatException before the final print.
        Box.run(1000L * Integer.parseInt(System.getProperty("seconds", "5")));
        System.out.println("#### screen at the end\n" + Box.screen());
    }
}
