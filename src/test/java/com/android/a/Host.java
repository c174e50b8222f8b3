/*
 * Gives every test the same fixed paths, the same reset and a way to move the main looper forward.
 * Tests open an activity with openAndLoad, which waits for its loading dialog, then read or press
 * views by numeric id.
 */
package com.android.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidemu.zsexzkbm7.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The host's part that a phone plays (the app's data directory, the running main looper), and
 * what the tests read and press on a gate screen.
 */
final class Host {
    static final File DATA_DIR = new File("/data/data/com.androidemu.zsexzkbm7");
    static final File ROM = new File(DATA_DIR, "r.zip");

    private Host() {
    }

    static void makeDataDir() {
        DATA_DIR.mkdirs();
    }

    /** Clears the shared state and the r.zip left from an earlier run. */
    static void reset() {
        b.point = 0;
        b.GameCanRun = false;
        // Deleting r.zip makes each test start as a first install that copies the game data again.
        ROM.delete();
        makeDataDir();
    }

    /** Runs the main looper, 300 ms at a time, until the loading dialog has closed (10 s at most). */
    static void waitForLoad() {
        // The cap is in wall-clock time, while each pass moves the looper's own clock 300 ms
        // ahead.
        long deadline = System.currentTimeMillis() + 10000;
        // Polls whichever dialog was shown last, so the activity must have shown one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        while (dialog.isShowing() && System.currentTimeMillis() < deadline) {
            Thread.yield();
            runFor(300);
        }
    }

    static void runFor(long millis) {
        // idleFor moves Robolectric's clock forward and runs the tasks that fall due within it, so
        // delayed work fires without real waiting. A zero duration runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends Activity> T openAndLoad(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        waitForLoad();
        return activity;
    }

    /**
     * Checks that the gate let the game start: the app's launch intent, which opens the game, was
     * started with FLAG_ACTIVITY_CLEAR_TOP, b.GameCanRun is set, and the gate finishes.
     */
    static Intent assertGameStarted(Activity gate) {
        // Taking the intent removes it from the queue, so a later call sees only activities
        // started after this one.
        Intent started = shadowOf(gate).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(b.GameCanRun);
        assertTrue(gate.isFinishing());
        return started;
    }

    /** The balance line, view id 1. */
    static String balance(Activity activity) {
        return ((TextView) activity.findViewById(1)).getText().toString();
    }

    /** Presses a button of the menu (id 17): 2 start, 3 free coins or points, 4 exit. */
    static void press(Activity activity, int button) {
        ((ViewGroup) activity.findViewById(17)).getChildAt(button).performClick();
    }
}
