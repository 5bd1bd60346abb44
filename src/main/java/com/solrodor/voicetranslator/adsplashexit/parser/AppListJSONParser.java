/*
 * Turns a server answer of the form {status, data:[{app_name, app_icon, app_link}], ac_link,
 * privacy_link} into AppList objects. SelectAllApps runs the request and the parse on a new
 * thread, updates the cached JSON and the Globals links on success, and then posts the result to
 * the caller on the main looper. The generic bound makes the caller both a Context, for the
 * preferences, and the listener.
 */
package com.solrodor.voicetranslator.adsplashexit.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.solrodor.voicetranslator.adsplashexit.global.Globals;
import com.solrodor.voicetranslator.adsplashexit.model.AppList;
import com.solrodor.voicetranslator.json.MyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the app server's splash or exit list off the main thread. A good answer is cached in
 * "splash_json" or "exit_json" for the offline fallbacks; the listener always gets a call on the
 * main thread, with null when the fetch or the JSON failed.
 */
public class AppListJSONParser {

    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> lstOfAppList, boolean isExit);
    }

    /**
     * Only the application context is used for the preference write; caller itself is held until
     * the callback runs.
     */
    public <T extends Context & AppListListener> void SelectAllApps(final T caller, final String url, final boolean isExit) {
        final Context context = caller.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on any exception and when status is false, which lets the listener
                // tell a failure from an empty list.
                ArrayList<AppList> lstOfAppList = null;
                try {
                    String json = MyUtils.request(url, null);
                    JSONObject objJSONObject = new JSONObject(json);
                    if (objJSONObject.getBoolean("status")) {
                        lstOfAppList = SetAppListPropertiesFromJSONArray(objJSONObject.getJSONArray("data"));
                        // The raw answer is saved only after the whole data array has parsed, so
                        // the cache holds only JSON that parsed.
                        Globals.setPrefString(context, isExit ? "exit_json" : "splash_json", json);
                        // An empty or missing link leaves the current Globals value; optString
                        // returns "" for a missing key.
                        if (!TextUtils.isEmpty(objJSONObject.optString("ac_link"))) {
                            Globals.accountLink = objJSONObject.optString("ac_link");
                        }
                        if (!TextUtils.isEmpty(objJSONObject.optString("privacy_link"))) {
                            Globals.privacyPolicy = objJSONObject.optString("privacy_link");
                        }
                    }
                } catch (Exception e) {
                    Log.e("AppListJSONParser", "app list failed: " + url, e);
                }
                // Copied into a final local because the anonymous Runnable may capture only
                // effectively final variables, which lstOfAppList is not.
                final ArrayList<AppList> result = lstOfAppList;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        caller.OnAppListReceived(result, isExit);
                    }
                });
            }
        }).start();
    }

    /**
     * app_name and app_link are required, so a missing one throws and fails the whole list; a
     * missing app_icon becomes an empty string.
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray applist) throws JSONException {
        ArrayList<AppList> lstOfAppList = new ArrayList<>();
        for (int i = 0; i < applist.length(); i++) {
            JSONObject app = applist.getJSONObject(i);
            lstOfAppList.add(new AppList(app.getString("app_name"), app.optString("app_icon"), app.getString("app_link")));
        }
        return lstOfAppList;
    }
}
