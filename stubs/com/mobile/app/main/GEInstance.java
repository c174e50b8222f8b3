/*
 * Stand-in for the GE ad SDK, which is not to be had here. The coin score is real: it is kept in
 * the app's SharedPreferences, so it lasts from one start to the next. Ads are not rebuilt: asking
 * for one shows nothing, awards no coins and writes one log line.
 */
package com.mobile.app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class GEInstance {
    private static final String TAG = "GEInstance";
    private static final String SCORE = "score";
    private static String listSkin;

    private SharedPreferences prefs;
    private int notificationIcon;

    public void initialize(Context context, String appKey, String channel) {
        prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public void setNotificationIcon(int iconId) {
        notificationIcon = iconId;
    }

    public void loadPushAd() {
        Log.i(TAG, "push ad asked for; none shown");
    }

    public int getScore() {
        return prefs.getInt(SCORE, 0);
    }

    /** Adds the signed amount to the score and returns the new total. */
    public int addScore(int amount) {
        int total = getScore() + amount;
        prefs.edit().putInt(SCORE, total).commit();
        return total;
    }

    public static void setListSkin(String skin) {
        listSkin = skin;
    }

    public static void loadListAd() {
        Log.i(TAG, "list ad asked for with skin " + listSkin + "; none shown");
    }

    /** No ad service is bound; the score stays usable after this. */
    public static void unbindService(Context context) {
    }
}
