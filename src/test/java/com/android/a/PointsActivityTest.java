package com.android.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsActivityTest {
    @Before
    public void reset() {
        Host.reset();
    }

    @Test
    public void openingShowsTheBalanceOnResume() {
        // Only created, not resumed, so the line still holds the loading text. The balance appears
        // only after the resume step.
        ActivityController<PointsActivity> controller =
                Robolectric.buildActivity(PointsActivity.class).create();
        assertEquals("积分加载中...", Host.balance(controller.get()));
        controller.start().resume().visible();
        Host.waitForLoad();
        assertEquals("当前积分为：0", Host.balance(controller.get()));
    }

    @Test
    public void startWithNoPointsIsRefused() {
        PointsActivity activity = Host.openAndLoad(PointsActivity.class);
        Host.press(activity, 2);
        assertEquals("积分不足,请点击免费获取积分的按钮", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startWithPointsOpensTheGameAndAFailedQueryKeepsTheLastBalance() {
        RuntimeEnvironment.getApplication().getSharedPreferences("AppConnect", Context.MODE_PRIVATE)
                .edit().putInt("points", 5).commit();
        PointsActivity activity = Host.openAndLoad(PointsActivity.class);
        assertEquals("当前积分为：5", Host.balance(activity));

        // Calls the failure callback as the SDK would, and runFor(0) runs the update it posted.
        // The line then shows the error text, yet the five points still let the game start.
        activity.getUpdatePointsFailed("network down");
        Host.runFor(0);
        assertEquals("network down", Host.balance(activity));

        Host.press(activity, 2);
        Host.assertGameStarted(activity);
    }

    @Test
    public void freePointsShowsTheOfferWall() {
        PointsActivity activity = Host.openAndLoad(PointsActivity.class);
        Host.press(activity, 3);
        assertEquals("offer wall asked for; none shown",
                ShadowLog.getLogsForTag("AppConnect").get(0).msg);
    }

    @Test
    public void exitFinishes() {
        PointsActivity activity = Host.openAndLoad(PointsActivity.class);
        Host.press(activity, 4);
        assertTrue(activity.isFinishing());
    }
}
