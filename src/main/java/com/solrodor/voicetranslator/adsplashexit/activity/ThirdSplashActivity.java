/*
 * Runs the third splash screen: a horizontal row of promoted apps in shuffled order, a native ad,
 * and buttons to start the main app, open saved creations, browse more apps or rate the app. As in
 * the second splash, onResume binds the views and registers a NetworkChangeReceiver built with
 * this activity, onPause unregisters it, and setNetworkdetail chooses between live requests and
 * the cached splash_json. Each list shown is a shuffled copy, so Globals.splashAppList keeps the
 * order it was received in. Pressing back finishes with result code 101, which
 * SecondSplashActivity reads under request 1020 to open its exit screen.
 */
package com.solrodor.voicetranslator.adsplashexit.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrodor.voicetranslator.R;
import com.solrodor.voicetranslator.activity.MainActivity;
import com.solrodor.voicetranslator.adsplashexit.adapter.AppListAdapterThirdSplash;
import com.solrodor.voicetranslator.adsplashexit.global.Globals;
import com.solrodor.voicetranslator.adsplashexit.model.AppList;
import com.solrodor.voicetranslator.adsplashexit.parser.AppListJSONParser;
import com.solrodor.voicetranslator.adsplashexit.reciever.NetworkChangeReceiver;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSplashActivity extends BaseActivity implements View.OnClickListener,
        AppListJSONParser.AppListListener {

    private ImageView ad_start, ad_more, ad_rate, ad_creation;
    private LinearLayout nativeAdContainer;
    private RecyclerView rvApplist;
    private AppListJSONParser objAppListJSONParser;
    private AppListAdapterThirdSplash objAppListAdapter;
    /**
     * A loading overlay built once in onCreate and reused by every tap on the ad image.
     */
    private Dialog dialog;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ad_activity_third_splash);
        objAppListJSONParser = new AppListJSONParser();
        // bindview runs here and again in every onResume, so the listeners are set twice on first
        // start.
        bindview();
        adsDialog();
    }

    private void adsDialog() {
        // Full-screen translucent theme plus MATCH_PARENT layout make the overlay cover the whole
        // screen.
        dialog = new Dialog(ThirdSplashActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.ad_loding_dailog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns false only when the back key is released, passing that event on to the
                // dialog; every other key event, including the back key's press, is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                    return false;
                else
                    return true;
            }
        });
    }

    private void bindview() {
        nativeAdContainer = findViewById(R.id.native_ad_container);
        rvApplist = findViewById(R.id.rvApplist);
        findViewById(R.id.txtMore).setOnClickListener(this);
        findViewById(R.id.ivAdImage).setOnClickListener(this);
        ad_start = findViewById(R.id.ad_start);
        ad_start.setOnClickListener(this);
        ad_creation = findViewById(R.id.ad_creation);
        ad_creation.setOnClickListener(this);
        ad_more = findViewById(R.id.ad_more);
        ad_more.setOnClickListener(this);
        ad_rate = findViewById(R.id.ad_rate);
        ad_rate.setOnClickListener(this);
        setRecyclerviewLayout();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ivAdImage:
                // Shows the overlay for 2000 ms; the Handler is created on the UI thread, so the
                // dismiss runs there.
                dialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 2000);
                break;

            case R.id.txtMore:
                try {
                    // Any exception while parsing or opening Globals.accountLink is caught, and
                    // the toast is shown instead.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Globals.accountLink));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(ThirdSplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;

            case R.id.ad_start:
                // Request code 1030 is not inspected, since onActivityResult only calls super.
                startActivityForResult(new Intent(this, MainActivity.class), 1030);
                break;

            case R.id.ad_creation:
                Intent intent1 = new Intent(getApplicationContext(), MyCreationActivity.class);
                startActivity(intent1);
                break;

            case R.id.ad_more:
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Globals.accountLink));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(ThirdSplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;

            case R.id.ad_rate:
                Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void requestAppList() {
        objAppListJSONParser.SelectAllApps(this, Globals.splashstr, false);
    }

    private void setRecyclerView(ArrayList<AppList> lstOfAppList) {
        rvApplist.setVisibility(View.VISIBLE);
        objAppListAdapter = new AppListAdapterThirdSplash(ThirdSplashActivity.this, lstOfAppList);
        rvApplist.setAdapter(objAppListAdapter);
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> lstOfAppList, boolean isExit) {
        if (!isExit) {
            // Normalises null or empty to an empty list, then shuffles a copy so the global list
            // keeps its received order.
            Globals.splashAppList = lstOfAppList == null || lstOfAppList.size() <= 0 ? new ArrayList<AppList>() : lstOfAppList;
            ArrayList<AppList> lstOfRandomAppList = new ArrayList<>();
            lstOfRandomAppList.addAll(Globals.splashAppList);
            Collections.shuffle(lstOfRandomAppList);
            setRecyclerView(lstOfRandomAppList);
        } else {
            Globals.exitAppList = lstOfAppList == null || lstOfAppList.size() <= 0 ? new ArrayList<AppList>() : lstOfAppList;
        }
    }

    private void setRecyclerviewLayout() {
        rvApplist.setHasFixedSize(true);
        // A single horizontal row, unlike the three-column grid on the second splash.
        LinearLayoutManager llManager = new LinearLayoutManager(ThirdSplashActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rvApplist.setLayoutManager(llManager);
    }

    @Override
    public void onBackPressed() {
        // Result 101 is the signal SecondSplashActivity checks under request 1020 to launch its
        // exit screen.
        setResult(101);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showMoreApps() {
        // The offline fallback matches the second splash's version but shuffles a copy of the
        // parsed apps before showing them.
        String json_string = Globals.getPrefString(ThirdSplashActivity.this, "splash_json");

        if (TextUtils.isEmpty(json_string)) {
            return;
        }
        try {
            JSONObject objJSONObject = new JSONObject(json_string);
            boolean status = objJSONObject.getBoolean("status");
            if (status) {
                if(objJSONObject.optString("ac_link")!=null&& !TextUtils.isEmpty(objJSONObject.optString("ac_link"))){
                    Globals.accountLink=objJSONObject.optString("ac_link");
                }
                if(objJSONObject.optString("privacy_link")!=null&& !TextUtils.isEmpty(objJSONObject.optString("privacy_link"))){
                    Globals.privacyPolicy= objJSONObject.optString("privacy_link");
                }
                JSONArray applist = objJSONObject.getJSONArray("data");
                // An empty data array leaves the current list on screen unchanged.
                if (applist.length() != 0) {
                    ArrayList<AppList> lst_app_list = objAppListJSONParser.SetAppListPropertiesFromJSONArray(applist);
                    ArrayList<AppList> lstOfRandomAppList = new ArrayList<>();
                    lstOfRandomAppList.addAll(lst_app_list);
                    Collections.shuffle(lstOfRandomAppList);
                    setRecyclerView(lstOfRandomAppList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
        // The views are bound before the receiver is registered, so they exist when any broadcast
        // arrives.
        bindview();
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(ThirdSplashActivity.this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setNetworkdetail() {
        if (Globals.CheckNet(ThirdSplashActivity.this)) {
            // The native ad is requested only on the online path; offline, only the cached app
            // list is shown.
            showFbNativeAd(nativeAdContainer);
            // A cached list appears at once in shuffled order, then requestAppList replaces it
            // when the fresh reply arrives through OnAppListReceived.
            if (Globals.splashAppList.size() > 0) {
                ArrayList<AppList> lstOfRandomAppList = new ArrayList<>();
                lstOfRandomAppList.addAll(Globals.splashAppList);
                Collections.shuffle(lstOfRandomAppList);
                setRecyclerView(lstOfRandomAppList);

            }
            requestAppList();
        } else {
            showMoreApps();
        }
    }
}
