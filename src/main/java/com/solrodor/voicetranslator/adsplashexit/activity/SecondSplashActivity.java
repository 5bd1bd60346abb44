/*
 * Runs the second splash screen: a fullscreen page with a grid of promoted apps and a start
 * button, plus a one-time prompt that opens a vendor auto-start settings screen on some devices.
 * onCreate prepares the interstitial and the parser and may show that prompt. onResume binds the
 * views and registers a NetworkChangeReceiver built with this activity, and onPause unregisters
 * it. setNetworkdetail picks the list's source: online it shows any cached Globals.splashAppList
 * and requests fresh lists, whose results come back through OnAppListReceived; offline it parses
 * the JSON stored under splash_json. The start button opens ThirdSplashActivity under request
 * 1020; a 101 result from it opens ExitActivity under 1023, and an OK result from that finishes
 * this activity.
 */
package com.solrodor.voicetranslator.adsplashexit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrodor.voicetranslator.R;
import com.solrodor.voicetranslator.adsplashexit.adapter.AppListAdapterSecondSplash;
import com.solrodor.voicetranslator.adsplashexit.global.Globals;
import com.solrodor.voicetranslator.adsplashexit.model.AppList;
import com.solrodor.voicetranslator.adsplashexit.parser.AppListJSONParser;
import com.solrodor.voicetranslator.adsplashexit.reciever.NetworkChangeReceiver;
import com.solrodor.voicetranslator.adsplashexit.token.RegistrationIntentService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AppListListener so the parser hands its results to OnAppListReceived, where the
 * isExit flag separates the splash list from the exit list.
 */
public class SecondSplashActivity extends BaseActivity implements AppListJSONParser.AppListListener {

    private TextView textView;
    private ImageView getstarted;
    private LinearLayout nativeAdContainer;
    private RecyclerView rvApplist;
    /**
     * Both animations are loaded in ShowDialog, and zoomin's end starts zoomout on the same text
     * view.
     */
    private Animation zoomin,zoomout;
    private AppListJSONParser objAppListJSONParser;
    private AppListAdapterSecondSplash objAppListAdapter;
    /**
     * A new receiver is created in each onResume and unregistered in onPause, so each registration
     * is paired with one removal.
     */
    private NetworkChangeReceiver mNetworkBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws,
        // so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ad_activity_second_splash);

        // Interstitial setup starts here, before any tap on the start button can reach
        // showAdmobIntrestitial.
        initAdmobInterstitial();
        loadAdmobInterstitial();

        objAppListJSONParser = new AppListJSONParser();
            // Runtime permission checks run only on API 23 and above, where such permissions are
            // granted at runtime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkMultiplePermissions();
                checkStoragePermissions();
            }

        // The auto-start prompt appears only while the isPermission preference is false and only
        // when Build.MANUFACTURER matches one of the listed names, compared case-insensitively.
        if (!Globals.getPrefBoolean(this, "isPermission") && (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")
                || Build.MANUFACTURER.equalsIgnoreCase("Letv") || Build.MANUFACTURER.equalsIgnoreCase("oppo")
                || Build.MANUFACTURER.equalsIgnoreCase("vivo") || Build.MANUFACTURER.equalsIgnoreCase("huawei") ||
                Build.MANUFACTURER.equalsIgnoreCase("Honor"))) {
            ShowDialog(SecondSplashActivity.this);
        }
    }

    /**
     * Builds a non-cancelable translucent dialog whose only exit is the OK button; the headline
     * pulses through the zoom animations and the second description fills app_name into the
     * description2 format string.
     */
    private void ShowDialog(final SecondSplashActivity context) {

            final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.ad_dailog_permission);
            dialog.setCancelable(false);

            zoomin = AnimationUtils.loadAnimation(this, R.anim.ad_zoomin);
            zoomout = AnimationUtils.loadAnimation(this, R.anim.ad_zoomout);
            textView = dialog.findViewById(R.id.textView);
            textView.startAnimation(zoomin);
            // When zoomin ends it starts zoomout, and zoomout's listener does nothing, so the
            // pulse runs once instead of looping.
            zoomin.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    textView.startAnimation(zoomout);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            zoomout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            TextView txtDescription2 = dialog.findViewById(R.id.txtDescription2);
            // description2 is used as a format string, so it needs one placeholder for the app
            // name.
            txtDescription2.setText(String.format(getString(R.string.description2), getString(R.string.app_name)));

            TextView txtOk = dialog.findViewById(R.id.txtOk);
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first three branches compare Build.BRAND and the last two compare
                    // Build.MANUFACTURER; a device that matches none launches nothing but still
                    // reaches the finally block.
                    try {
                        Intent intent = null;
                        if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                            intent = new Intent();
                            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                            startActivity(intent);
                        } else if (Build.BRAND.equalsIgnoreCase("Letv")) {
                            intent = new Intent();
                            intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                            startActivity(intent);
                        } else if (Build.BRAND.equalsIgnoreCase("Honor")) {
                            intent = new Intent();
                            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                            startActivity(intent);
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                            // Each nested try starts the next known component when the one before
                            // throws, for example ActivityNotFoundException when that settings
                            // activity is absent; if all three fail, the error is swallowed.
                            try {
                                intent = new Intent();
                                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                                startActivity(intent);
                            } catch (Exception e) {
                                try {
                                    intent = new Intent();
                                    intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
                                    startActivity(intent);
                                } catch (Exception ee) {
                                    try {
                                        intent = new Intent();
                                        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                                        startActivity(intent);
                                    } catch (Exception eee) {
                                    }
                                }
                            }
                        } else if (Build.MANUFACTURER.contains("vivo")) {
                            // This branch uses a case-sensitive contains, unlike the other
                            // branches; if all three components fail, only the second failure's
                            // stack trace is printed.
                            try {
                                intent = new Intent();
                                intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                                startActivity(intent);
                            } catch (Exception exception1) {
                                try {
                                    intent = new Intent();
                                    intent.setComponent(
                                            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                                    startActivity(intent);
                                } catch (Exception exception2) {
                                    try {
                                        intent = new Intent();
                                        intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                                        startActivity(intent);
                                    } catch (Exception exception3) {
                                        exception2.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (ActivityNotFoundException e) {
                        Log.e(" ", "Failed to launch AutoStart Screen ", e);

                    } catch (Exception exc) {
                        Log.e(" ", "Failed to launch AutoStart Screen ", exc);
                    } finally {
                        // finally runs whether or not a screen opened, so tapping OK always closes
                        // the dialog and stores isPermission, which keeps the prompt from
                        // appearing on later launches.
                        dialog.dismiss();
                        Globals.setPrefBoolean(SecondSplashActivity.this, "isPermission", true);
                    }
                }

            });
            dialog.show();
    }

    /**
     * Called from every onResume, so the views are looked up and the listener and layout manager
     * are set again each time the screen returns.
     */
    private void bindview() {
        nativeAdContainer = findViewById(R.id.native_ad_container);
        rvApplist = findViewById(R.id.rvApplist);
        getstarted = findViewById(R.id.getstarted);

        getstarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1020 ties this launch to onActivityResult, where a result of 101
                // leads to the exit screen.
                startActivityForResult(new Intent(SecondSplashActivity.this, ThirdSplashActivity.class), 1020);
                showAdmobIntrestitial();
            }
        });
        setRecyclerviewLayout();
    }

    private void requestAppList() {
        // The false flag marks the reply as the splash list, so OnAppListReceived stores it and
        // shows it.
        objAppListJSONParser.SelectAllApps(this, Globals.splashstr, false);
    }

    private void requestAppListExit() {
        // The true flag marks the reply as the exit list, which OnAppListReceived stores without
        // showing.
        objAppListJSONParser.SelectAllApps(this, Globals.exitstr, true);
    }

    private void requestToken() {
        // The registration service starts only while the token preference is false.
        if (!Globals.getPrefBoolean(SecondSplashActivity.this, "token")) {
            startService(new Intent(SecondSplashActivity.this, RegistrationIntentService.class));
        }
    }

    private void setRecyclerView(ArrayList<AppList> lstOfAppList) {
        rvApplist.setVisibility(View.VISIBLE);
        // A new adapter is built on each call and replaces the previous one rather than updating
        // it.
        objAppListAdapter = new AppListAdapterSecondSplash(SecondSplashActivity.this, lstOfAppList);
        rvApplist.setAdapter(objAppListAdapter);
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> lstOfAppList, boolean isExit) {
        if (!isExit) {
            // A null or empty reply is stored as a new empty list, so the size() checks in
            // setNetworkdetail never get null from this path.
            Globals.splashAppList = lstOfAppList == null || lstOfAppList.size() <= 0 ? new ArrayList<AppList>() : lstOfAppList;
            setRecyclerView(Globals.splashAppList);
        } else
            Globals.exitAppList = lstOfAppList == null || lstOfAppList.size() <= 0 ? new ArrayList<AppList>() : lstOfAppList;
    }

    private void setRecyclerviewLayout() {
        // Fixed size lets the RecyclerView skip relayout of itself when the adapter contents
        // change.
        rvApplist.setHasFixedSize(true);
        // Three columns, filled row by row: for example, 7 apps give rows of 3, 3 and 1.
        GridLayoutManager mLayoutManager = new GridLayoutManager(SecondSplashActivity.this, 3, GridLayoutManager.VERTICAL, false);
        rvApplist.setLayoutManager(mLayoutManager);
    }

    /**
     * The empty body swallows back, so this screen ends only through the 1023 OK path in
     * onActivityResult.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A normal OK from the third splash needs no action; only its 101 result or an OK from the
        // exit screen changes anything.
        if (requestCode == 1020 && resultCode == RESULT_OK) {
            // nothing to do when the third splash finishes normally
        } else if (requestCode == 1023 && resultCode == Activity.RESULT_OK) {
            finish();
        } else if (requestCode == 1020 && resultCode == 101) {
            // Example: back on the third splash returns 101 under 1020, which opens ExitActivity
            // under 1023; if that returns RESULT_OK, this activity finishes.
            startActivityForResult(new Intent(SecondSplashActivity.this, ExitActivity.class), 1023);
        }
    }

    private void showMoreApps() {
        // The offline path reads the cached response; a missing or empty string leaves the list
        // hidden.
        String json_string = Globals.getPrefString(SecondSplashActivity.this, "splash_json");
        if (TextUtils.isEmpty(json_string)) {
            return;
        }
        try {
            JSONObject objJSONObject = new JSONObject(json_string);
            // getBoolean and getJSONArray throw JSONException if a key is missing or of the wrong
            // type, and the catch below logs it.
            boolean status = objJSONObject.getBoolean("status");
            if (status) {
                // The global links are overwritten only by non-empty values, so an empty field
                // keeps the earlier link.
                if(objJSONObject.optString("ac_link")!=null&& !TextUtils.isEmpty(objJSONObject.optString("ac_link"))){
                    Globals.accountLink=objJSONObject.optString("ac_link");
                }
                if(objJSONObject.optString("privacy_link")!=null&& !TextUtils.isEmpty(objJSONObject.optString("privacy_link"))){
                    Globals.privacyPolicy= objJSONObject.optString("privacy_link");
                }
                JSONArray applist = objJSONObject.getJSONArray("data");
                // An empty data array, as in {"status":true,"data":[]}, leaves the recycler view
                // as it was.
                if (applist.length() != 0) {
                    ArrayList<AppList> lst_app_list = objAppListJSONParser.SetAppListPropertiesFromJSONArray(applist);
                    setRecyclerView(lst_app_list);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Bitmap compressBitmap(Bitmap bitmap) {

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        if (bitmap.getHeight() > bitmap.getWidth()) {
            width = (bitmap.getWidth() * height / bitmap.getHeight());
        } else {
            height = (bitmap.getHeight() * width / bitmap.getWidth());
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, false);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs the registration made in onResume.
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The views are bound before registerReceiver, so they already exist when any connectivity
        // broadcast reaches the receiver.
        bindview();
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(SecondSplashActivity.this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Online, any cached list shows at once and the fresh request replaces it through
     * OnAppListReceived, while the exit list is fetched only while still empty; offline, the
     * cached JSON is used.
     */
    public void setNetworkdetail() {
        if (Globals.CheckNet(SecondSplashActivity.this)) {
            requestToken();
            if (Globals.splashAppList.size() > 0)
                setRecyclerView(Globals.splashAppList);
            requestAppList();
            if (Globals.exitAppList.size() <= 0) {
                requestAppListExit();
            }
        } else {
            showMoreApps();
        }
    }

}
