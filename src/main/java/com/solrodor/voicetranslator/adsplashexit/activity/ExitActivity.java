/*
 * Runs an exit screen with a three-column grid of other apps, a bottom Yes/No bar that is hidden
 * at first, and a full-screen thank-you dialog. onCreate loads an AdMob interstitial, binds the
 * views, builds the dialog and sets the grid layout. onResume registers a connectivity receiver
 * built with this activity, and onPause unregisters it. setNetworkdetail picks a source for the
 * list. Online, it shows the list held in Globals and requests a fresh one, which arrives through
 * OnAppListReceived. Offline, it reveals the bar and rebuilds the list from JSON saved under the
 * preference key "exit_json". Yes shows the interstitial and then the dialog, and No finishes the
 * activity.
 */
package com.solrodor.voicetranslator.adsplashexit.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrodor.voicetranslator.R;
import com.solrodor.voicetranslator.adsplashexit.adapter.AppListAdapterExit;
import com.solrodor.voicetranslator.adsplashexit.global.Globals;
import com.solrodor.voicetranslator.adsplashexit.model.AppList;
import com.solrodor.voicetranslator.adsplashexit.parser.AppListJSONParser;
import com.solrodor.voicetranslator.adsplashexit.reciever.NetworkChangeReceiver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends BaseActivity implements
        AppListJSONParser.AppListListener {

    RecyclerView rvApplist;
    AppListJSONParser objAppListJSONParser;
    ArrayList<AppList> appList;
    private AppListAdapterExit objAppListAdapter;
    private ImageView txtMoreApps;
    BroadcastReceiver mNetworkBroadcastReceiver;

    private Dialog dialog;
    private LinearLayout llBottom, llNo, llYes;

    /**
     * Must run before setRecyclerviewLayout and setNetworkdetail, because it assigns rvApplist and
     * llBottom. The bar starts hidden and is revealed later by a back press, an empty list or
     * being offline. The dialog is built at the end, so llYes always has one to show.
     */
    private void bindConfirmExit() {

        appList = new ArrayList<AppList>();
        rvApplist = findViewById(R.id.rvApplist);
        llBottom = findViewById(R.id.llBottom);
        llBottom.setVisibility(View.GONE);
        llNo = findViewById(R.id.llNo);
        llYes = findViewById(R.id.llYes);
        llYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes does not finish the activity itself. It shows the interstitial and the
                // thank-you dialog, whose own button closes the screen.
                showAdmobIntrestitial();
                dialog.show();
            }
        });

        TextView tvprivacyandpolicy = findViewById(R.id.tvprivacyandpolicy);
        String customFont = "BreeSerif-Regular.ttf";
        Typeface typefaceBreeSerif = Typeface.createFromAsset(getAssets(), customFont);
        tvprivacyandpolicy.setTypeface(typefaceBreeSerif);

        TextView txt_exit = findViewById(R.id.txt_exit);
        txt_exit.setTypeface(typefaceBreeSerif);

        String teenFont = "teen.ttf";
        Typeface typefaceTeen = Typeface.createFromAsset(getAssets(), teenFont);
        TextView txt1 = findViewById(R.id.txt1);
        txt1.setTypeface(typefaceTeen);
        TextView txt2 = findViewById(R.id.txt2);
        txt2.setTypeface(typefaceTeen);


        txtMoreApps = findViewById(R.id.txtMoreApps);

        txtMoreApps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The broad catch turns any failure to open the account link into the same
                    // toast, such as no app to handle the intent.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(Globals.accountLink)));
                } catch (Exception e) {
                    Toast.makeText(
                            ExitActivity.this,
                            "You don't have Google Play installed",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        llNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No finishes without calling setResult, so the caller gets the default
                // RESULT_CANCELED, unlike the RESULT_OK set by the dialog's button.
                finish();
            }
        });

        thanksDialog();
    }

    private void requestAppListExit() {
        // Passes this activity as the listener, so the parsed result is delivered to
        // OnAppListReceived.
        objAppListJSONParser.SelectAllApps(this, Globals.exitstr, true);
    }

    /**
     * A new adapter is built on every call. A null or empty list also slides the bottom bar into
     * view, so the user still gets the Yes/No choice when there are no apps to show.
     */
    private void setRecyclerView(ArrayList<AppList> appList) {
        rvApplist.setVisibility(View.VISIBLE);
        objAppListAdapter = new AppListAdapterExit(this, appList);

        rvApplist.setAdapter(objAppListAdapter);

        if (appList != null && appList.size() > 0) {

        } else {
            llBottom.setVisibility(View.VISIBLE);
            llBottom.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.ad_anim_bottom_slide));
        }
    }

    private void setRecyclerviewLayout() {
        rvApplist.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3,
                GridLayoutManager.VERTICAL, false);
        rvApplist.setLayoutManager(gridLayoutManager);
    }

    /**
     * Expects the saved JSON to hold a boolean "status", optional "ac_link" and "privacy_link",
     * and an array "data". If "status" or "data" is missing, a JSONException is thrown and
     * printed, and the grid stays unchanged. For example, {"status":true,"data":[]} only updates
     * the links, because an empty array skips the grid update.
     */
    private void showMoreApps() {

        String jsonOffline = Globals.getPrefString(ExitActivity.this,
                "exit_json");
        if (!TextUtils.isEmpty(jsonOffline)) {
            try {
                JSONObject jObj = new JSONObject(jsonOffline);
                boolean status = jObj.getBoolean("status");
                if (status) {

                    // optString gives an empty string for a missing key, so the emptiness test is
                    // what keeps the current link when the field is absent or blank.
                    if (jObj.optString("ac_link") != null
                            && !TextUtils.isEmpty(jObj.optString("ac_link"))) {
                        Globals.accountLink = jObj.optString("ac_link");
                    }

                    if (jObj.optString("privacy_link") != null
                            && !TextUtils
                            .isEmpty(jObj.optString("privacy_link"))) {
                        Globals.privacyPolicy = jObj.optString("privacy_link");
                    }

                    JSONArray jArr = jObj.getJSONArray("data");

                    if (jArr.length() != 0) {
                        ArrayList<AppList> cachedAppList = objAppListJSONParser
                                .SetAppListPropertiesFromJSONArray(jArr);
                        if (cachedAppList != null && cachedAppList.size() > 0) {
                        } else {
                            llBottom.setVisibility(View.VISIBLE);
                            llBottom.setAnimation(AnimationUtils
                                    .loadAnimation(this,
                                            R.anim.ad_anim_bottom_slide));
                        }

                        setRecyclerView(cachedAppList);

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> appList,
                                  boolean is_exist_button) {
        // A null or empty result is replaced by a new empty list stored in Globals. After this the
        // global list is never null, and setRecyclerView receives the empty list, which reveals
        // the bar.
        if (appList != null && appList.size() > 0) {
            Globals.exitAppList = appList;
        } else {
            Globals.exitAppList = new ArrayList<>();
            appList = Globals.exitAppList;
        }

        setRecyclerView(appList);

    }

    public void gotoStoreRate() {
        // Opens this app's own store page through the market scheme. If no activity can handle
        // that URI, a toast is shown.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed",
                    Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onBackPressed() {

        // Back never leaves this screen. The first press only reveals the confirmation bar, and
        // later presses do nothing, so leaving needs No or the dialog's button.
        if (llBottom.getVisibility() == View.GONE) {
            llBottom.setVisibility(View.VISIBLE);
            llBottom.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.ad_anim_bottom_slide));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ad_activity_exit);

        // The interstitial is loaded this early so it has time to be ready when Yes is tapped.
        initAdmobInterstitial();
        loadAdmobInterstitial();
        objAppListJSONParser = new AppListJSONParser();
        bindConfirmExit();
        setRecyclerviewLayout();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A new receiver is created on each resume and unregistered on each pause, so
        // registrations stay paired.
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setNetworkdetail() {

        // When online, any cached list is shown at once, and a fresh request is always made. The
        // request runs even when the cache is empty.
        if (Globals.CheckNet(ExitActivity.this)) {
            if (Globals.exitAppList.size() > 0) {
                setRecyclerView(Globals.exitAppList);

            }
            requestAppListExit();

        } else {


            if (llBottom.getVisibility() == View.GONE) {
                llBottom.setVisibility(View.VISIBLE);
                llBottom.setAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.ad_anim_bottom_slide));
            }

            showMoreApps();
        }
    }

    private void thanksDialog() {

        dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.ad_dailog_thank_you);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Returning false for the back-key release leaves it to the dialog's default handling,
        // which cancels the dialog and returns to the exit screen. Every other key is swallowed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consume every key event except the release of the back key
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                return true;
            }
        });

        String customFont = "teen.ttf";
        Typeface typeface = Typeface.createFromAsset(getAssets(), customFont);

        LinearLayout native_ad_container = dialog.findViewById(R.id.native_ad_container);

        TextView exit_msg = dialog.findViewById(R.id.exit_msg);
        TextView txt1 = dialog.findViewById(R.id.txt1);

        String font = "BreeSerif-Regular.ttf";
        Typeface tBree = Typeface.createFromAsset(getAssets(), font);
        exit_msg.setTypeface(tBree);
        txt1.setTypeface(tBree);

        exit_msg.setText("\u2665 For using " + getString(R.string.app_name) + " \u2665");

        TextView btn_yes = dialog.findViewById(R.id.exit_dialog);
        btn_yes.setTypeface(typeface);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is dismissed before finishing so it does not outlive the activity.
                // RESULT_OK tells the caller that the user confirmed the exit.
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });

        TextView btn_review = dialog.findViewById(R.id.send_feedback);
        btn_review.setTypeface(typeface);
        btn_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gotoStoreRate();
            }
        });

        // The native ad is requested when the dialog is built in onCreate, not when the dialog is
        // shown.
        showAdmobAdvanceMedium(native_ad_container);
    }
}
