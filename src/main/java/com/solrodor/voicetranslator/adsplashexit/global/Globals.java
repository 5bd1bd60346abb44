package com.solrodor.voicetranslator.adsplashexit.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solrodor.voicetranslator.adsplashexit.model.AppList;

import java.util.ArrayList;

/**
 * App-wide values of the ad splash/exit module: the app server's URLs, the lists it last sent,
 * the account and privacy links, and the preference helpers.
 */
public class Globals {

    /** The app server (stubs/AppServer.java on this machine). */
    public static String splashstr = "http://localhost:8765/splash";
    public static String exitstr = "http://localhost:8765/exit";
    public static String tokenstr = "http://localhost:8765/token";

    /** Never null: the screens call size() before the first fetch. */
    public static ArrayList<AppList> splashAppList = new ArrayList<>();
    public static ArrayList<AppList> exitAppList = new ArrayList<>();

    /**
     * Replaced by a list answer's non-empty ac_link.
     */
    public static String accountLink = "https://play.google.com/store/apps";
    /**
     * Replaced by a list answer's non-empty privacy_link.
     */
    public static String privacyPolicy = "";

    /**
     * Every preference of this module lives in this one file.
     */
    private static final String PREF_NAME = "ad_splash_exit";

    /**
     * getActiveNetworkInfo() is null when there is no network, which counts as offline.
     */
    public static boolean CheckNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean getPrefBoolean(Context context, String key) {
        // False when the key was never set.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        // apply() writes to disk in the background. Reads in this process see the new value at
        // once.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static String getPrefString(Context context, String key) {
        // An empty string when the key was never set.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setPrefString(Context context, String key, String value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
