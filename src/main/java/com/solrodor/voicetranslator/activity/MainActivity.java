/*
 * Shows a home screen that sends taps either to text translation or to a crop screen fed by the
 * camera or by a stored photo. While a full-screen Facebook interstitial loads, a progress overlay
 * covers this screen. onCreate shows the overlay, schedules its removal after five seconds and
 * starts the ad load. The ad listener hides the overlay earlier: at once when the ad loads and is
 * shown, or two seconds after a load error. A native ad from the base class fills its container,
 * and onDestroy releases the interstitial.
 */
package com.solrodor.voicetranslator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrodor.voicetranslator.R;
import com.solrodor.voicetranslator.adsplashexit.activity.BaseActivity;
import com.solrodor.voicetranslator.json.MyUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class MainActivity extends BaseActivity {
    ImageView ivBack, ivTrans, ivCam, ivPhoto;
    LinearLayout native_ad_container;
    Intent i;
    private InterstitialAd interstitialAd;
    private RelativeLayout ll_Ad_Progress;


    /**
     * Each call builds a new interstitial and overwrites the field. The load is asynchronous, so
     * the listener callbacks below run later and decide when the overlay goes away.
     */
    private void showFbFullAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("hik", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());

                // This two-second timer runs alongside the five-second one started in onCreate.
                // Whichever fires first hides the overlay, and the second call has no further
                // effect.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        ll_Ad_Progress.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown only when the field is set and the SDK reports it loaded.
                // Otherwise nothing happens here, and the overlay is left to the timers.
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                } else {
                    ll_Ad_Progress.setVisibility(View.GONE);
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ll_Ad_Progress = findViewById(R.id.ll_Ad_Progress);
        ll_Ad_Progress.setVisibility(View.VISIBLE);

        // This fallback keeps the overlay from staying up when no ad callback arrives in time.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                ll_Ad_Progress.setVisibility(View.GONE);
            }
        }, 5000);

        showFbFullAd();

        native_ad_container = findViewById(R.id.native_ad_container);
        showAdmobAdvanceMedium(native_ad_container);

        ivTrans = findViewById(R.id.ivTrans);
        ivPhoto = findViewById(R.id.ivPhoto);
        ivCam = findViewById(R.id.ivCam);
        ivBack = findViewById(R.id.ivBack);


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.Cam = false;
                Intent mIntent = new Intent(MainActivity.this, TranslateActivity.class);
                startActivity(mIntent);
            }
        });

        ivCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean "camera" extra tells MyCropActivity which source to use: true here
                // for the camera, false in the photo listener below. Both listeners reuse the
                // shared field i.
                i = new Intent(MainActivity.this, MyCropActivity.class);
                i.putExtra("camera", true);
                startActivity(i);
            }
        });

        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = new Intent(MainActivity.this, MyCropActivity.class);
                i.putExtra("camera", false);
                startActivity(i);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Destroying the interstitial before the activity goes away frees the ad's resources and
        // stops late callbacks from touching this screen's views.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
