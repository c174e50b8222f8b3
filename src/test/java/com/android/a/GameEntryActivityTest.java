/*
 * Drives the coin gate screen end to end under Robolectric. Each test builds the activity and lets
 * Host run the main looper until the loading dialog closes. It then presses menu buttons and
 * checks the balance line, the shared fields in b, the copied r.zip and any started intent.
 * Host.reset runs before each test, so coins, the start flag and r.zip never carry over from one
 * test to the next.
 */
package com.android.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidemu.zsexzkbm7.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameEntryActivityTest {
    @Before
    public void reset() {
        Host.reset();
    }

    @Test
    public void openingCopiesTheGameDataThenShowsTheMenuWithTheFirstRunCoins() throws Exception {
        // setup() runs through resume, so the loading dialog is already showing when its title is
        // read here.
        GameEntryActivity activity = Robolectric.buildActivity(GameEntryActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在加载数据...", shadowOf(dialog).getTitle());

        // After loading, the first-run grant shows as two coins, and r.zip holds exactly the bytes
        // of the asset back.jpg.
        Host.waitForLoad();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(17).getVisibility());
        assertEquals("当前金币：2个", Host.balance(activity));
        try (InputStream asset = activity.getAssets().open("back.jpg")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(Host.ROM.toPath()));
        }
    }

    @Test
    public void aSecondStartGrantsNothingAndKeepsAnExistingRom() throws Exception {
        byte[] rom = {1, 2, 3};
        // Written before the first start, so the gate finds r.zip present and must leave these
        // three bytes alone.
        Files.write(Host.ROM.toPath(), rom);
        Host.openAndLoad(GameEntryActivity.class);
        // The first start grants the two coins. The second must not add another two, so the line
        // still reads two rather than four, even after 500 ms more of looper time.
        GameEntryActivity second = Host.openAndLoad(GameEntryActivity.class);
        Host.runFor(500);
        assertEquals("当前金币：2个", Host.balance(second));
        assertArrayEquals(rom, Files.readAllBytes(Host.ROM.toPath()));
    }

    @Test
    public void startWithTwoCoinsOpensTheGameAndTakesTwoCoinsOnce() {
        GameEntryActivity activity = Host.openAndLoad(GameEntryActivity.class);
        activity.findViewById(11).performClick();

        Intent started = Host.assertGameStarted(activity);

        // Letting 1.5 s of delayed work run shows the coins are taken once: two minus two leaves
        // zero, not a negative balance.
        Host.runFor(1500);
        assertEquals(0, b.point);
        assertEquals("当前金币：0个", Host.balance(activity));

        Activity game = Robolectric.buildActivity(GameActivity.class, started).setup().get();
        String text = ((TextView) ((ViewGroup) game.findViewById(android.R.id.content))
                .getChildAt(0)).getText().toString();
        assertTrue(text, text.contains(Host.ROM + ", " + Host.ROM.length() + " bytes"));
    }

    @Test
    public void startWithFewerThanTwoCoinsIsRefused() {
        // The first-run marker is there already, so no coins are granted.
        new File(Environment.getExternalStorageDirectory(),
                "Android/date/obb/com.androidemu.zsexzkbm7").mkdirs();
        GameEntryActivity activity = Host.openAndLoad(GameEntryActivity.class);
        activity.findViewById(11).performClick();

        assertEquals("金币不足,请点击免费获取金币的按钮", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refusal leaves the start flag clear and the gate open, and a further second of looper
        // time grants nothing.
        assertFalse(b.GameCanRun);
        assertFalse(activity.isFinishing());
        Host.runFor(1000);
        assertEquals("当前金币：0个", Host.balance(activity));
    }

    @Test
    public void freeCoinsAsksForTheListAdInOneOfTheFourSkins() {
        GameEntryActivity activity = Host.openAndLoad(GameEntryActivity.class);
        Host.press(activity, 3);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GEInstance");
        String line = logs.get(logs.size() - 1).msg;
        // Keeps only the word after "skin" in the last GEInstance log line. Any of the four skins
        // passes, so the choice may differ between runs.
        String skin = line.replaceAll("list ad asked for with skin (\\w+);.*", "$1");
        assertTrue(line, Arrays.asList("green", "blue", "red", "black").contains(skin));
    }

    @Test
    public void exitFinishesAndBackKillsTheProcess() {
        GameEntryActivity activity = Host.openAndLoad(GameEntryActivity.class);
        // Set first, so the test proves that exit clears the flag rather than finding it already
        // false from reset.
        b.GameCanRun = true;
        Host.press(activity, 4);
        assertFalse(b.GameCanRun);
        assertTrue(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
