/*
 * Stand-in for the offer-wall SDK, which is not to be had here. It shows no wall and awards
 * nothing; the balance it reports is the one held in the app's SharedPreferences "AppConnect",
 * key "points", which nothing outside the tests writes.
 */
package com.bd;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppConnect {
    private static final String TAG = "AppConnect";
    private static AppConnect instance;

    private final String appId;
    private final SharedPreferences prefs;
    private String adViewClassName;

    private AppConnect(String appId, Context context) {
        this.appId = appId;
        this.prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static AppConnect getInstance(String appId, String channel, Context context) {
        instance = new AppConnect(appId, context.getApplicationContext());
        return instance;
    }

    public static AppConnect getInstance(Context context) {
        return instance;
    }

    public void setAdViewClassName(String className) {
        adViewClassName = className;
    }

    public void showOffers(Context context) {
        Log.i(TAG, "offer wall asked for; none shown");
    }

    public void getPoints(UpdatePointsNotifier notifier) {
        if (appId == null || appId.isEmpty()) {
            notifier.getUpdatePointsFailed("no app id given");
        } else {
            notifier.getUpdatePoints("points", prefs.getInt("points", 0));
        }
    }
}
