/*
 * Holds the ad and permission helpers that the app's screens inherit. The interstitial needs
 * initAdmobInterstitial() before loadAdmobInterstitial(), since loading uses the object the first
 * creates. The two native-ad methods each fill a caller-supplied LinearLayout asynchronously with
 * a single TextView taken from the loaded ad. The permission methods ask only for what is not yet
 * granted.
 */
package com.solrodor.voicetranslator.adsplashexit.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.solrodor.voicetranslator.R;

import java.util.ArrayList;

/**
 * Base of the app's screens: the AdMob interstitial and native ads, the Facebook native ad, and
 * the runtime permission requests.
 */
public class BaseActivity extends Activity {

    /**
     * Shared by the three interstitial methods; null until initAdmobInterstitial().
     */
    private InterstitialAd mInterstitialAd;

    public void initAdmobInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_inter));
    }

    public void loadAdmobInterstitial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Shows the interstitial only when it has loaded. */
    public void showAdmobIntrestitial() {
        // A call made before the ad has arrived shows nothing; the method neither waits nor
        // retries.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /** An AdMob native ad (its headline) in the container; the container stays empty on failure. */
    public void showAdmobAdvanceMedium(final LinearLayout container) {
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.admob_native))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The ad view is built in code around a headline TextView, which
                        // setHeadlineView registers as the headline asset before setNativeAd binds
                        // the ad.
                        UnifiedNativeAdView adView = new UnifiedNativeAdView(BaseActivity.this);
                        TextView headline = new TextView(BaseActivity.this);
                        headline.setText(unifiedNativeAd.getHeadline());
                        adView.addView(headline);
                        adView.setHeadlineView(headline);
                        adView.setNativeAd(unifiedNativeAd);
                        // Clearing first replaces any earlier ad, so a repeated load leaves one ad
                        // in the container, not two.
                        container.removeAllViews();
                        container.addView(adView);
                        container.setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // On failure only the children are removed; the container keeps whatever
                        // visibility it had.
                        container.removeAllViews();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /** A Facebook Audience Network native ad (its advertiser) in the container. */
    public void showFbNativeAd(final LinearLayout container) {
        // Final because the listener reads the advertiser name from this object once it has
        // loaded.
        final NativeAd nativeAd = new NativeAd(this, getString(R.string.fb_native));
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                container.removeAllViews();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                TextView advertiser = new TextView(BaseActivity.this);
                advertiser.setText(nativeAd.getAdvertiserName());
                container.removeAllViews();
                container.addView(advertiser);
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Loading is asynchronous; the listener above fills or clears the container when it
        // completes.
        nativeAd.loadAd();
    }

    public void checkMultiplePermissions() {
        requestMissing(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void checkStoragePermissions() {
        requestMissing(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Collects only the permissions not yet granted and asks for them in one request with code
     * 100; when all are granted, nothing is requested.
     */
    private void requestMissing(String... permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), 100);
        }
    }
}
